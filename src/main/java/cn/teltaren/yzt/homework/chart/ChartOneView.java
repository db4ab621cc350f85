/*
 * Draws a line chart of integer scores (0 to 100) over three dashed grade lines labelled 优, 良 and
 * 中. Each point gets an icon and the map's "dateStr" is written under the bottom axis, with a
 * translucent fill under the line. Scores come from setScoreList as maps with "score" and
 * "dateStr" keys, and onDraw reads them in list order without changing them. Sizes are given in
 * dip and converted by dip2pix, which depends on thisContext set in initParameters, so that call
 * must precede any conversion.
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
import android.view.View;

import cn.teltaren.yzt.R;
import cn.teltaren.yzt.util.PublicUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * FileName: ChartOneView.java
 * 
 * Description: 成绩统计折线图
 */
public class ChartOneView extends View {

	private List<HashMap<String, String>> scoreList = null;
	private int hightY = 190;
	private int widthX = 500;
	private int s_b = 6;
	private int s_t_h = 14;
	
	private int currPage = 0;

	private Context thisContext;
	
	public ChartOneView(Context context){
		super(context);
		initParameters(context);
	}
	
	public ChartOneView(Context context,AttributeSet attrs){
		super(context,attrs);
		initParameters(context);
		int sum = attrs.getAttributeCount();
		// Only this constructor converts the default width to pixels; the context-only constructor
		// leaves widthX at 500 until setWidthX is called.
		widthX = dip2pix(widthX);
		for(int i = 0; i < sum; i++){
			String name = attrs.getAttributeName(i);
			String value = attrs.getAttributeValue(i);
			if("layout_height".equals(name)&&value!=null){
				// "190.0dip" keeps the part before the dot, 190; "190dip" has its non-digits
				// stripped, also 190; a value with no digits makes parseInt throw.
				if(value.indexOf(".") > 0){
					hightY = Integer.parseInt(value.substring(0,value.indexOf(".")));
				}else{
					hightY = Integer.parseInt(value.replaceAll("\\D",""));
				}
			}
		}
	}
	
	
	private int dip2pix(int dip){
		return PublicUtils.getPixelByDip(thisContext, dip);
	}

	private void initParameters(Context context){
		thisContext = context;
		s_b = dip2pix(s_b);
		s_t_h = dip2pix(s_t_h);
	}
	
	/**
	 * Stretches the bitmap to exactly w by h pixels, scaling each axis on its own; null is passed
	 * through.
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

		canvas.drawColor(Color.argb(255, 255, 255, 255));
		p.setAntiAlias(true); 
		
		p.setTextSize(dip2pix(12));
		
		// 字体颜色
		p.setColor(Color.rgb(102, 102, 102));
		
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
		//等级所在左侧位置
		int f_l_w = dip2pix(10);
		//优
		canvas.drawText("优", f_l_w, y_h+ad_h, p);
		//良
		canvas.drawText("良", f_l_w, l_h+ad_h, p);
		//中
		canvas.drawText("中", f_l_w, z_h+ad_h, p);
		//底部占位
		canvas.drawText(" ", f_l_w, c_h, p);
		
		p.setStrokeWidth(dip2pix(1));


		// 左、右、底部距离
		int l_w = dip2pix(28);
		// The vertical axis and the first point share l_w2, while the dashed grade lines start
		// further left at l_w and the bottom line at 10 dip.
		int l_w2 = dip2pix(32);
		int r_w = dip2pix(10);
		
		// 网格线
		Paint vlPaint = new Paint();
		vlPaint.setAntiAlias(true);
		vlPaint.setStyle(Paint.Style.STROKE);
		vlPaint.setStrokeWidth(dip2pix(1));
		PathEffect effects = new DashPathEffect(new float[] { xx, xxkg, xx, xxkg }, 1);
		vlPaint.setPathEffect(effects);
		vlPaint.setColor(Color.argb(255, 230, 230, 230));
		
		Path vlPath = new Path();
		//横轴颜色
		p.setColor(Color.argb(255, 230, 230, 230));
		//绘制横轴
		vlPath.moveTo(l_w, y_h);
		// All three grade lines go into one path through separate moveTo calls, so a single
		// drawPath with the dashed paint strokes them all.
		vlPath.lineTo(widthX - r_w, y_h);
		vlPath.moveTo(l_w, l_h);
		vlPath.lineTo(widthX - r_w, l_h);
		vlPath.moveTo(l_w, z_h);
		vlPath.lineTo(widthX - r_w, z_h);
		//绘制横轴路径
		canvas.drawPath(vlPath, vlPaint);

		//底部线
		canvas.drawLine(dip2pix(10), c_h, widthX - r_w, c_h, p);
		//左线
		canvas.drawLine(l_w2, c_h, l_w2, c_t, p);
		
		// 计算节点的X起始位置
		int lastX = 0;
		// 计算节点的Y起始位置
		int lastY = 0;
		// 循环计数器
		int index = 0;
		
		p.setTypeface(Typeface.DEFAULT);
		
		
		//初始化画笔
		Paint findPaint = new Paint();
		findPaint.setAntiAlias(true);
		findPaint.setStyle(Paint.Style.FILL);
		findPaint.setColor(Color.argb(100, 255,252,191));
		
		//初始化路径
		Path findPath = new Path();
		// The fill starts at the foot of the vertical axis, where the first point also sits.
		findPath.moveTo(l_w2, c_h);
		
		if (this.scoreList != null && this.scoreList.size() > 0) {
			// 成绩个数
			int size = scoreList.size();
			for (HashMap<String, String> map : this.scoreList) {
				int x;
				if (size == 1) {
					x = l_w2;
				} else {
					// The right margin r_w is taken out before dividing; e.g. widthX 500, l_w2 32,
					// r_w 10 and 4 scores give a step of 113 and x of 32, 145, 258 and 371.
					x = (((widthX - l_w2 - r_w) / size) - 1) * index + l_w2;
				}
				// Each score must be a plain integer string: "85.5" or a missing score makes
				// parseInt throw.
				int hhh = Integer.parseInt(map.get("score"));

				// Maps 100 to the top and 0 to the bottom line; e.g. c_t 13, s_h 120 and score 60
				// give 13 + 40 * 120 / 100 = 61.
				int y = c_t + (100 - hhh) * s_h / 100;

				// 设置画笔的颜色
				p.setColor(Color.argb(250, 203, 204, 20));
				// 设置画笔的宽度
				p.setStrokeWidth(widthX / 160);
				
				// The stroke set just above is widthX / 160 in whole pixels, e.g. 500 / 160 = 3.
				if (index > 0) {
					// 画折线
					canvas.drawLine(lastX, lastY, x, y, p);
				}
				
				//添加路径
				findPath.lineTo(x, y);

				//读图内容
				InputStream inputStream = getResources().openRawResource(R.drawable.results_tips1);
				Bitmap mBitmap = BitmapFactory.decodeStream(inputStream);
				try {
					inputStream.close();
				} catch (IOException e) {
				}
				
				// The icon is resized to 10 dip and centred on the point by shifting it 5 dip up
				// and left.
				canvas.drawBitmap(resizeBitmap(mBitmap, dip2pix(10), dip2pix(10)), x - dip2pix(5), y - dip2pix(5), p);
				
				// 设置字颜色
				p.setColor(Color.argb(250, 51, 51, 51));
				// 设置字大小
				p.setTextSize(dip2pix(9));
				// 设置值
				canvas.drawText(map.get("dateStr"), x - dip2pix(14), c_h + dip2pix(11), p);
				
				lastX = x;
				lastY = y;
				index++;
			}

			// Dropping to the bottom at the last x lets the closed path enclose the area under the
			// line.
			findPath.lineTo(lastX, c_h);
			findPath.close();
		}
		// With a null or empty list the path holds only its start point, so nothing is filled. The
		// fill is drawn last, so it lies over the line, icons and date labels.
		findPath.close();
		
		//绘制填满色
		canvas.drawPath(findPath, findPaint);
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
		// Uses the spec sizes whatever their mode, so the view takes the size its parent offers.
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

}
