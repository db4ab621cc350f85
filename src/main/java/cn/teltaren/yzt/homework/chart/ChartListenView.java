/*
 * Draws a filled line chart of scores (0 to 100) on a white canvas, with an icon and the score
 * text at each point, and reports taps on a point to a clickHandler. Callers pass a list of maps
 * through setScoreList, each holding a "score" and a "dateStr". onDraw lays the points out left to
 * right in list order and writes each point's icon position back into its map as "imgx" and
 * "imgy". It then installs a touch listener that reads those keys to find the tapped point. Sizes
 * are kept in dip and converted by dip2pix, which needs thisContext, so initParameters must run
 * before any conversion.
 */
package cn.teltaren.yzt.homework.chart;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import cn.teltaren.yzt.R;
import cn.teltaren.yzt.util.PublicUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * FileName: ChartListenView.java
 * 
 * Description: 听说成绩统计折线图
 */
public class ChartListenView extends View {

	/**
	 * Shared with the caller: onDraw adds "imgx" and "imgy" entries to each map in this list.
	 */
	private List<HashMap<String, String>> scoreList = null;
	private int hightY = 190;
	private int widthX = 500;
	private int s_b = 6;
	private int s_t_h = 14;
	
	private int currPage = 0;
	
	/**
	 * Set only by the two-argument constructor, so views inflated from a layout keep it null and
	 * their taps are ignored.
	 */
	private clickHandler clickHandler;
	
	private Context thisContext;
	
	public ChartListenView(Context context,AttributeSet attrs){
		super(context,attrs);
		initParameters(context);
		int sum = attrs.getAttributeCount();
		// Only this constructor converts the default width from dip to pixels; the clickHandler
		// constructor leaves widthX at 500 until setWidthX is called. This line must follow
		// initParameters, since dip2pix needs thisContext.
		widthX = dip2pix(widthX);
		for(int i = 0; i < sum; i++){
			String name = attrs.getAttributeName(i);
			String value = attrs.getAttributeValue(i);
			if("layout_height".equals(name)&&value!=null){
				// Keeps the digits before the first dot, so "190.0dip" gives 190; without a dot
				// every non-digit is dropped, so "190dip" also gives 190. A value with no digits
				// makes parseInt throw.
				if(value.indexOf(".") > 0){
					hightY = Integer.parseInt(value.substring(0,value.indexOf(".")));
				}else{
					hightY = Integer.parseInt(value.replaceAll("\\D",""));
				}
			}
		}
	}
	
	public ChartListenView(Context context,clickHandler clickHandler){
		super(context);
		this.clickHandler = clickHandler;
		initParameters(context);
	}
	
	
	private int dip2pix(int dip){
		return PublicUtils.getPixelByDip(thisContext, dip);
	}

	private void initParameters(Context context){
		this.thisContext = context;
		this.s_b = dip2pix(s_b);
		this.s_t_h = dip2pix(s_t_h);
	}
	
	/**
	 * Scales the bitmap separately in each axis to exactly w by h pixels, with filtering; a null
	 * bitmap is returned as null.
	 */
	private Bitmap resizeBitmap(Bitmap bitmap,int w,int h){
		if(bitmap!=null){
			int width = bitmap.getWidth();
	        int height = bitmap.getHeight();
	        int newWidth = w;
	        int newHeight = h;
	        float scaleWidth = ((float) newWidth) / width;
	        float scaleHeight = ((float) newHeight) / height;
	        Matrix matrix = new Matrix();
	        matrix.postScale(scaleWidth, scaleHeight);
	        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,true);
		}
		return bitmap;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		
		Paint p = new Paint();
		//背景
		canvas.drawColor(Color.argb(255, 255, 255, 255));
		p.setAntiAlias(true);
		
		
		p.setStrokeWidth(dip2pix(5));
		p.setTextSize(dip2pix(12));
		
		// 字体颜色
		p.setColor(Color.rgb(183, 211, 253));
		
		// 字体加粗
		p.setTypeface(Typeface.DEFAULT_BOLD);
		
		// 顶部高度
		int c_t = dip2pix(13);
		// 图形区域长度
		int s_h = dip2pix(120);
		
		
		
		//等级距离顶部距离
		
		//顶部的百分比距离
		int y_h = (int)(c_t + s_h * 0.15000000000000002);
		//下面的百分比距离
		int l_h = (int)(c_t + s_h * 0.30000000000000004);
		//中间的百分比距离
		int z_h = (int)(c_t + s_h * 0.4);
		
		// 底部位置
		int c_h = c_t + s_h;
		
		// 虚线长度
		int xx = dip2pix(6);
		// 空格大小
		int xxkg = dip2pix(3);
		//设置字体和线的间距
		int ad_h = dip2pix(3);
		//设置字体和小圆圈的间距
		int ad_s = dip2pix(8);
		//设置小圆圈和折线的间距
		int ad_b = dip2pix(10);
		
		p.setStrokeWidth(dip2pix(1));


		// 左、右、底部距离
		int l_w = dip2pix(20);
		int l_w2 = dip2pix(30);
		int r_w = dip2pix(10);
		
		// 网格线
		Paint vlPaint = new Paint();
		vlPaint.setAntiAlias(true);
		vlPaint.setStyle(Paint.Style.STROKE);
		vlPaint.setStrokeWidth(dip2pix(1));
		PathEffect effects = new DashPathEffect(new float[] { xx, xxkg, xx, xxkg }, 1);
		vlPaint.setPathEffect(effects);
		vlPaint.setColor(Color.rgb(183, 211, 253));
		
		Path vlPath = new Path();

		//底部线
		canvas.drawLine(l_w, c_h, widthX - r_w, c_h, p);
		//左线
		canvas.drawLine(l_w, c_h, l_w, c_t, p);
		
		// 计算节点的X起始位置
		int lastX = 0;
		// 计算节点的Y起始位置
		int lastY = 0;
		// 循环计数器
		int index = 0;
		
		p.setTypeface(Typeface.DEFAULT);
		
		int r;
		
		
		
		//初始化画笔
		Paint findPaint = new Paint();
		findPaint.setAntiAlias(true);
		findPaint.setStyle(Paint.Style.FILL);
		findPaint.setColor(Color.argb(100, 226, 238,254));
		
		//初始化路径
		Path findPath = new Path();
		// The fill polygon starts on the bottom line at the left of the plotting area, so that,
		// once the last point drops back to the bottom, it encloses the area under the line.
		findPath.moveTo(l_w2, c_h);
		
		if (this.scoreList != null && this.scoreList.size() > 0) {
			// 成绩个数
			int size = scoreList.size();
			int x;
			int y;
			
			// 绘制折线
			for (HashMap<String, String> map : this.scoreList) {
				if (size == 1) {
					x = l_w2;
				} else {
					// Points are spread by an integer step of (widthX - l_w2) / size minus one;
					// e.g. widthX 500, l_w2 30 and 4 scores give a step of 116 and x of 30, 146,
					// 262 and 378.
					x = (((widthX - l_w2) / size) - 1) * index + l_w2;
				}
				// Scores may carry a fraction, which is truncated, so "85.9" plots as 85; a
				// missing score becomes "null" and parseDouble throws.
				int hhh = (int) Double.parseDouble(String.valueOf(map.get("score")));
				// Maps 100 to the top c_t and 0 to the bottom c_h; e.g. c_t 13, s_h 120 and score
				// 80 give 13 + 20 * 120 / 100 = 37.
				y = c_t + (100 - hhh) * s_h / 100;

				// 设置画笔的颜色
				p.setColor(Color.argb(250, 183, 211, 253));
				// 设置画笔的宽度
				p.setStrokeWidth(dip2pix(1));
				
				//添加路径
				findPath.lineTo(x, y);
				
				// A segment needs a previous point, so the first score only extends the fill path.
				if (index > 0) {
					canvas.drawLine(lastX, lastY, x, y, p);
				}
				lastX = x;
				lastY = y;
				index++;
			}
			//添加路径
			findPath.lineTo(lastX, c_h);
			// Filling after the segments puts the translucent fill over the line but under the
			// icons and labels of the second pass.
			findPath.close();
			
			//绘制填满色
			canvas.drawPath(findPath, findPaint);
			
			// 绘制成绩小圆圈
			index = 0;
			// The second pass repeats the same x and y math, so icons and labels sit exactly on
			// the points of the line.
			for (HashMap<String, String> map : this.scoreList) {
				if (size == 1) {
					x = l_w2;
				} else {
					x = (((widthX - l_w2) / size) - 1) * index + l_w2;
				}
				int hhh = (int) Double.parseDouble(String.valueOf(map.get("score")));
				String sss = String.valueOf(map.get("score"));
				y = c_t + (100 - hhh) * s_h / 100;

				// 设置画笔的颜色
				p.setColor(Color.argb(250, 183, 211, 253));
				// 设置画笔的宽度
				p.setStrokeWidth(dip2pix(1));
				
				//读图内容
				InputStream inputStream = getResources().openRawResource(R.drawable.point_lt);
				Bitmap mBitmap = BitmapFactory.decodeStream(inputStream);
				try {
					inputStream.close();
				} catch (IOException e) {
				}
				
				float imgx = x - dip2pix(5);
				float imgy = y - dip2pix(5);
				// These are the icon's top-left corner, 5 dip up and left of the point; the touch
				// listener below hit-tests against them.
				map.put("imgx", String.valueOf(imgx));
				map.put("imgy", String.valueOf(imgy));
				
				Bitmap scaledBitmap = resizeBitmap(mBitmap, dip2pix(10), dip2pix(10));
				canvas.drawBitmap(scaledBitmap, imgx, imgy, p);
				// createBitmap can hand back the source itself, so the decoded bitmap is recycled
				// only when a separate scaled copy exists.
				if (mBitmap != null && scaledBitmap != mBitmap) {
					mBitmap.recycle();
				}
				
				// 字体大小
				r = dip2pix(12);
				//设置值颜色
				p.setColor(Color.argb(250, 96, 145, 237));
				// 设置字体大小
				p.setTextSize(r);
				
				// 绘制成绩的值
				canvas.drawText(sss,x - r / 2, y - ad_s, p);
				
				index++;
			}
			
			// A new listener replaces the previous one on every draw, and only when the list is
			// non-empty. It reads the imgx and imgy stored by this draw, so a list passed to
			// setScoreList afterwards has no such keys until the next draw.
			this.setOnTouchListener(new OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					float ex = event.getX();
					float ey = event.getY();
					for (HashMap<String, String> map : ChartListenView.this.scoreList) {
						float imgx = Float.parseFloat(map.get("imgx"));
						float imgy = Float.parseFloat(map.get("imgy"));
						
						// The hit box reaches 20 dip on each side of the icon's top-left corner,
						// so it is centred 5 dip up and left of the point; the first match in list
						// order wins.
						if(ex>=(imgx-dip2pix(20))&&ex<=(imgx+dip2pix(20))&&ey>=(imgy-dip2pix(20))&&ey<=(imgy+dip2pix(20))){
							
							// 从布局创建时没有点击回调
							if (clickHandler != null) {
								clickHandler.doClick(map.get("dateStr"));
							}
									
							break;
						}
					}
					// Returning false leaves the event unconsumed.
					return false;
				}
			});
		}
		
	}
	

	// 获取屏幕宽度
	public int getDisplayWidth(Activity activity){
			// Full width in pixels of the activity's default display, not of this view.
			DisplayMetrics dMetrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
			return dMetrics.widthPixels;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the size from both specs whatever their mode, so the size the parent offers
		// becomes the view's size.
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, height);
	}

	// 设置查询显示折线的成绩列表
	public void setScoreList(List<HashMap<String, String>> scoreList) {
		this.scoreList = scoreList;
	}

	public int getHightY() {
		return hightY;
	}

	public void setHightY(int hightY) {
		this.hightY = hightY;
	}

	public int getWidthX() {
		return widthX;
	}

	public void setWidthX(int widthX) {
		this.widthX = widthX;
	}

	public int getCurrPage() {
		return currPage;
	}

	public void setCurrPage(int currPage) {
		this.currPage = currPage;
	}

	public interface clickHandler{
		public void doClick(String time);
	}
	
}
