/*
 * Draws a horizontal progress bar from rounded rectangles, with an icon riding on the end of the
 * filled part. The constructor reads colours, sizes, max and an optional drawable from the
 * RoundProgressBar attributes. onDraw lays every shape out from the view width and fixed dp
 * offsets, then paints them in order: a white frame, a blue track, a two-tone yellow fill whose
 * right edge follows progress/max, a white highlight and dot, and last the icon. setProgress and
 * setImgDrawable store new state and post an invalidate, so the next onDraw shows it.
 */
package cn.teltaren.yzt.util.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import cn.teltaren.yzt.R;
import cn.teltaren.yzt.util.PublicUtils;

public class KingWordMainProgressBar extends View{
	
	
	
    /**
     * Filled from the RoundProgressBar attributes in the constructor and changeable through the
     * setters below; of those setters only setTextColor also posts an invalidate.
     */
    private int roundColor;
    private int roundProgressColor;
    private int textColor;
    private float textSize;
    private float subTextSize;
    private float roundWidth;
    private int max = 100;
    /**
     * Starts at 100, so with the default max a new bar is drawn full until setProgress is called.
     */
    private int progress = 100; //默认进度
    private String progressText;
    private String progressSubText;
    private boolean textIsDisplayable;
    private boolean isProgressText;
    public static final int STROKE = 0;
    public static final int FILL = 1;
    private int style;
    
    
    private boolean imgIsDisplayable;    
    /**
     * One Paint is reused by every shape in onDraw, so each block sets its own colour and style
     * before drawing.
     */
    private Paint paint=new Paint();
    /**
     * Null when the imgDrawable attribute is absent; onDraw then falls back to the wordking_icon6
     * resource, as it does for any drawable that is not a BitmapDrawable.
     */
    Drawable imgDrawable;
   
      

    public KingWordMainProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
 
    public KingWordMainProgressBar(Context context) {
        this(context, null);
    }
    
    public KingWordMainProgressBar(Context context, AttributeSet attrs,int defStyle) {
        super(context, attrs, defStyle);
        // Each getter below supplies a default for a missing attribute, and getDrawable gives
        // null; the 15 and 5 dimension defaults are pixels, since getDimension returns the default
        // unchanged.
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs,R.styleable.RoundProgressBar);

        roundColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundColor, Color.RED); 
        roundProgressColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.GREEN); 
        textColor = mTypedArray.getColor(R.styleable.RoundProgressBar_textColor, Color.GREEN);
        textSize = mTypedArray.getDimension(R.styleable.RoundProgressBar_textSize, 15);
        subTextSize = mTypedArray.getDimension(R.styleable.RoundProgressBar_subTextSize, 15);
        roundWidth = mTypedArray.getDimension(R.styleable.RoundProgressBar_roundWidth, 5);
        max = mTypedArray.getInteger(R.styleable.RoundProgressBar_max, 100);
        textIsDisplayable = mTypedArray.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
        style = mTypedArray.getInt(R.styleable.RoundProgressBar_style, 0);
        isProgressText = mTypedArray.getBoolean(R.styleable.RoundProgressBar_isProgressText,true);
        imgIsDisplayable = mTypedArray.getBoolean(R.styleable.RoundProgressBar_imgIsDisplayable, false);
        imgDrawable=mTypedArray.getDrawable(R.styleable.RoundProgressBar_imgDrawable);		
        mTypedArray.recycle();
    }

    
    
    /**
     * Rebuilds the whole picture on every call from getWidth() and dp offsets without reading the
     * height, so the icon, spanning about 5.5dp to 38.5dp, needs that much height to show in full.
     */
    @Override
    protected void onDraw(Canvas canvas) {
    	
    	super.onDraw(canvas);
      	
      	// Holds the full view width; at density 1 and width 300 the track runs from allleft 14 to
      	// allright 284.
      	int centre = getWidth();  
        int allleft = PublicUtils.getPixelByDip(getContext(), 14);
        int allright = centre-PublicUtils.getPixelByDip(getContext(), 16);
      	
        // The fallback resource must be a bitmap for this cast to succeed; the 33dp size passed to
        // zoomImg also sets the icon placement and where an empty fill ends.
        BitmapDrawable bd=(imgDrawable instanceof BitmapDrawable)?(BitmapDrawable)imgDrawable:(BitmapDrawable)getResources().getDrawable(R.drawable.wordking_icon6);
        Bitmap bitmapOld=bd.getBitmap();
        int round=PublicUtils.getPixelByDip(getContext(), 33);
        Bitmap bitmap=PublicUtils.zoomImg(bitmapOld, round,round);
        
        float bWidth=round;
        float bheight=round;
             	
      	
      	 /**
         * 画最外层的白色图
         */
        paint.setAntiAlias(true);		
		// White frame 10dp to 34dp tall; corner radii here and below are raw pixels, not dp.
		paint.setColor(Color.parseColor("#FFFFFF"));
		paint.setStyle(Paint.Style.FILL); 
		//绘制圆角矩形 
		RectF rW1 = new RectF();
		rW1.left=allleft; 
		rW1.top=PublicUtils.getPixelByDip(getContext(), 10); 
		rW1.right=allright; 
		rW1.bottom=PublicUtils.getPixelByDip(getContext(), 34);
		canvas.drawRoundRect(rW1, 40, 40, paint);
        
        
        /**
         * 画最外层的白色图下面的深蓝图
         */		        
        
        paint.setAntiAlias(true);		
		// Two blue tracks 13dp to 31dp tall; the second starts 1dp further left, so together they
		// sit 3dp inside the frame on each side.
		paint.setColor(Color.parseColor("#006F9D"));
		paint.setStyle(Paint.Style.FILL); 
		//绘制圆角矩形 
		RectF rW2 = new RectF();
		rW2.left=allleft+PublicUtils.getPixelByDip(getContext(), 4); 
		rW2.top=PublicUtils.getPixelByDip(getContext(), 13); 
		rW2.right=allright-PublicUtils.getPixelByDip(getContext(), 3); 
		rW2.bottom=PublicUtils.getPixelByDip(getContext(), 31);
		canvas.drawRoundRect(rW2, 30, 30, paint);
		
		 /**
         * 画最外层的白色图下面的深蓝图最下面的一个蓝色图
         */
		paint.setAntiAlias(true);		
		paint.setColor(Color.parseColor("#006F9D"));
		paint.setStyle(Paint.Style.FILL); 
		//绘制圆角矩形 
		RectF rW3 = new RectF();
		rW3.left=allleft+PublicUtils.getPixelByDip(getContext(), 3); 
		rW3.top=PublicUtils.getPixelByDip(getContext(), 13); 
		rW3.right=allright-PublicUtils.getPixelByDip(getContext(), 3); 
		rW3.bottom=PublicUtils.getPixelByDip(getContext(), 31);
		canvas.drawRoundRect(rW3, 30, 30, paint);
   	      	   	
      	//进度条最大宽度进度
      	int offwidth=round/2-PublicUtils.getPixelByDip(getContext(), 1);
      	// The float cast keeps progress/max from truncating to 0. Example at density 1, width 300:
      	// offwidth 33/2-1 = 15, movePWidth 284-3-15 = 266; progress 50 of 100 gives proWidth 133
      	// and progressRight 148, and progress 100 gives 281, the blue track's right edge. Progress
      	// outside 0..max is not clamped, so the end then lies outside the track.
      	int movePWidth =(allright-PublicUtils.getPixelByDip(getContext(), 3)-(offwidth));
      	int proWidth=(int)(movePWidth*(progress/(float)(max))); 
      	int progressRight=proWidth+offwidth;  
      	int progressBottom = PublicUtils.getPixelByDip(getContext(), 31);
      	int progressTop =  PublicUtils.getPixelByDip(getContext(), 13);
        
      	
        /**
         * 画进度条（allleft+3dp---progressRight）
         * 进度条当前完成的百分比=（当前进度值）/（进度条总值）
         * 背景色#DCBD00
         */
        paint.setAntiAlias(true);		
		paint.setColor(Color.parseColor("#DCBD00"));
		paint.setStyle(Paint.Style.FILL); 
		//绘制圆角矩形 
		RectF rW4 = new RectF();
		rW4.left=allleft+PublicUtils.getPixelByDip(getContext(), 3); 
		rW4.top=progressTop; 
		rW4.right=progressRight; 
		rW4.bottom=progressBottom;
		canvas.drawRoundRect(rW4, 30, 30, paint);
		
		 /**
         * 画进度条上层的亮色部分（allleft+3dp---progressRight）
         * 背景色#FFDB00
         */
		paint.setAntiAlias(true);		
		// Drawn after the darker fill but ending at 28dp, so a 3dp darker strip stays visible
		// along the bottom.
		paint.setColor(Color.parseColor("#FFDB00"));
		paint.setStyle(Paint.Style.FILL); 
		//绘制圆角矩形 
		RectF rW5 = new RectF();
		rW5.left=allleft+PublicUtils.getPixelByDip(getContext(), 3); 
		rW5.top=PublicUtils.getPixelByDip(getContext(), 13); 
		rW5.right=progressRight; 
		rW5.bottom= PublicUtils.getPixelByDip(getContext(), 28);
		canvas.drawRoundRect(rW5, 30, 30, paint);
		
		//进度条左端的白色高光条
		paint.setAntiAlias(true);		
		paint.setColor(Color.parseColor("#FFFFFF"));
		paint.setStyle(Paint.Style.FILL);
		RectF rW6 = new RectF();
		rW6.left=allleft+PublicUtils.getPixelByDip(getContext(), 10); 
		rW6.top=PublicUtils.getPixelByDip(getContext(), 16);  
		rW6.right=allleft+PublicUtils.getPixelByDip(getContext(), 10)+PublicUtils.getPixelByDip(getContext(), 13); 
		rW6.bottom= PublicUtils.getPixelByDip(getContext(), 19);  
		
		canvas.drawRoundRect(rW6, 6, 6, paint);
				
		
		//在进度条的前面画圆
		paint.setAntiAlias(true);		
		paint.setColor(Color.parseColor("#FFFFFF"));
		paint.setStyle(Paint.Style.FILL); 
		//绘制白色圈  
		RectF rW7 = new RectF();
		
		//小圈原点位置：
		float cx=allleft+PublicUtils.getPixelByDip(getContext(), 28);
		float cy=PublicUtils.getPixelByDip(getContext(), 18);
		
		// The dot sits 28dp into the track and appears only once the fill reaches its centre; at
		// density 1 progressRight must be at least 42.
		if(progressRight>=cx){
			canvas.drawCircle(cx, cy, PublicUtils.getPixelByDip(getContext(), 2), paint);
		}	          
        
        
        //绘制圆形图片
        int pTop=((progressBottom-progressTop)/2+progressTop)-((int)bheight/2);
        // Centres the icon on the fill end and on the 13dp to 31dp track; at density 1 pTop is
        // 9+13-16 = 6 and pLeft is progressRight-16. Drawn last so it overlaps every shape.
        int pLeft=(progressRight)-((int)bWidth/2);
        canvas.drawBitmap(bitmap, pLeft,pTop ,paint);
		
    }
    
    
    
    /**
	   * 更新画面背景图
	   */
	  public void setImgDrawable(int resID){

		  	// Swaps the icon source, then uses postInvalidate, which may be called from a non-UI
		  	// thread.
		  	Resources res = getResources();
	    	
	    	Bitmap bitmap = BitmapFactory.decodeResource(res, resID);
	    	imgDrawable=new BitmapDrawable(bitmap);
	    	
	    	postInvalidate();
	  };
    
    

    public synchronized int getMax() {
        return max;
    }

 
    public synchronized void setMax(int max) {
        // Rejects only negative values and does not redraw, so a new max shows at the next draw
        // from another cause.
        if(max < 0){
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

  
    public synchronized int getProgress() {
        return progress;
    }

   
    public synchronized void setProgress(int progress) {
    
    	// Stored as given, then redrawn through postInvalidate; synchronized with the other max
    	// and progress accessors.
    	this.progress = progress;
        postInvalidate();
    }

   
    public int getCricleColor() {
        return roundColor;
    }

  
    public void setCricleColor(int cricleColor) {
        this.roundColor = cricleColor;
    }

   
    public int getCricleProgressColor() {
        return roundProgressColor;
    }

    
    public void setCricleProgressColor(int cricleProgressColor) {
        this.roundProgressColor = cricleProgressColor;
    }

  
    public int getTextColor() {
        return textColor;
    }

   
    public void setTextColor(int textColor) {
        this.textColor = textColor;
        postInvalidate();
    }

   
    public float getTextSize() {
        return textSize;
    }

    
    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    
    public float getRoundWidth() {
        return roundWidth;
    }

    
    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
    }
    public String getProgressText() {
        return progressText;
    }

    public void setProgressText(String progressText) {
        this.progressText = progressText;
    }
    public String getProgressSubText() {
        return progressSubText;
    }

    public void setProgressSubText(String progressSubText) {
        this.progressSubText = progressSubText;
    }
    public float getSubTextSize() {
        return subTextSize;
    }

    public void setSubTextSize(float subTextSize) {
        this.subTextSize = subTextSize;
    }
    
    
   
}
