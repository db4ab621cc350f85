/*
 * Draws a bar chart of scores on four coloured horizontal bands, with dashed boundary lines,
 * coloured dots and 优, 良, 中 labels at the left. Each map from setScoreList gives one bar, placed
 * in list order, with its "dateStr" written below. A bar's height follows its own linear scale
 * inside the band its score falls in. Coordinates are raw pixels derived from hight and width,
 * which default to 330 and 420 and change through the setters or, for hight, the layout_height
 * attribute.
 */
package cn.teltaren.yzt.homework.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;
import java.util.List;

/**
 * 
 * FileName: ChartTwoView.java
 * 
 * Description: 成绩统计柱状图
 */
public class ChartTwoView extends View {

	private List<HashMap<String, String>> scoreList = null;
	/**
	 * Every vertical position is a multiple of hight / 115, so changing it rescales the whole
	 * chart.
	 */
	private float hight = 330;
	private float width = 420;
	
	private int currPage;
	
	
	
	public ChartTwoView(Context context){
		super(context);
	}

	public ChartTwoView(Context context,AttributeSet attrs){
		super(context,attrs);
		int sum = attrs.getAttributeCount();
		for(int i = 0; i < sum; i++){
			String name = attrs.getAttributeName(i);
			String value = attrs.getAttributeValue(i);
			if("layout_height".equals(name)&&value!=null){
				// "330.0dip" keeps 330 and "330dip" strips non-digits to 330; a value with no
				// digits makes parseInt throw.
				if(value.indexOf(".") > 0){
					hight = Integer.parseInt(value.substring(0,value.indexOf(".")));
				}else{
					hight = Integer.parseInt(value.replaceAll("\\D",""));
				}
			}
		}
	}
	
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		Paint pCurrent = new Paint();
		pCurrent.setAntiAlias(true);
		pCurrent.setStrokeWidth(2);
		
		// Splits the height into 115 units: four bands of 25 units fill the top 100 and the last
		// 15 hold the date text; e.g. hight 330 gives weight of about 2.87 and bands ending near
		// 72, 143, 215 and 287.
		float weight = hight/115f;
		pCurrent.setColor(Color.argb(255, 254, 238,241));
		// Bands start at width / 16, leaving a strip at the left for the grade labels.
		canvas.drawRect(width/16, 0, width, 25*weight, pCurrent);
		pCurrent.setColor(Color.argb(255, 254, 242,216));
		canvas.drawRect(width/16, 25*weight, width, 50*weight, pCurrent);
		pCurrent.setColor(Color.argb(255, 254, 254,216));
		canvas.drawRect(width/16, 50*weight, width, 75*weight, pCurrent);
		pCurrent.setColor(Color.argb(255, 232, 248,237));
		canvas.drawRect(width/16, 75*weight, width, 100*weight, pCurrent);
		
	    PathEffect effects = new DashPathEffect(new float[] { 2, 2, 2, 2 }, 1);
	    pCurrent.setPathEffect(effects);
	    
	    pCurrent.setColor(Color.argb(255, 218,163,166));
	    canvas.drawLine(width/16, 25*weight, width, 25*weight, pCurrent);
	    pCurrent.setColor(Color.argb(255, 255,192,91));
	    canvas.drawLine(width/16, 50*weight, width, 50*weight, pCurrent);
	    pCurrent.setColor(Color.argb(255, 250,203,71));
	    canvas.drawLine(width/16, 75*weight, width, 75*weight, pCurrent);
	    pCurrent.setColor(Color.argb(255, 143,237,187));
	    canvas.drawLine(width/16, 100*weight, width, 100*weight, pCurrent);
	    // Clearing the dash effect keeps the dots and bars drawn next solid.
	    pCurrent.setPathEffect(null);
	    
	    
	    pCurrent.setColor(Color.argb(255, 243,141,181));
		canvas.drawCircle(width/16+6, 25*weight, 6, pCurrent);
	    pCurrent.setColor(Color.argb(255, 249,153,33));
		canvas.drawCircle(width/16+6, 50*weight, 6, pCurrent);
		pCurrent.setColor(Color.argb(255, 250,203,71));
		canvas.drawCircle(width/16+6, 75*weight, 6, pCurrent);
		pCurrent.setColor(Color.argb(255, 87,207,120));
		canvas.drawCircle(width/16+6, 100*weight, 6, pCurrent);
		
	    pCurrent.setColor(Color.argb(255, 44,83,80));
	    pCurrent.setTextSize(width/25);
	    pCurrent.setTypeface(Typeface.DEFAULT_BOLD);
		canvas.drawText("优", 1, (25*weight)+8, pCurrent);
		canvas.drawText("良", 1, (50*weight)+8, pCurrent);
		canvas.drawText("中", 1, (75*weight)+8, pCurrent);
		if(this.scoreList != null&&this.scoreList.size()>0){
			float singleInterval = 25 * weight;
			float x,y;
			float b_y = 100*weight;
			int sorce;
			HashMap<String, String> map ;
			int size = scoreList.size();
			for(int i = 0; i < size; i++){
				map = scoreList.get(i);
				//获取最终成绩
				if(map.get("score") != null && map.get("score").matches("\\d+")){
					sorce = Integer.parseInt(map.get("score"));
				}else{
					sorce = 0;
				}
				
				//得到当前分数所对应的X坐标 和 Y坐标
				if(size == 1){
					x = width/9; 
				}else{
					// Spreads bars over four fifths of the width after a width / 9 offset; e.g.
					// width 420 and 4 scores give x near 46.7, 130.7, 214.7 and 298.7.
					x = width/9 + (i * ((width-width/5)/(size)));
				}
				
				//显示成绩的柱子
				int s_c = 16;
				
				// Each grade band has its own scale so the bar top lands inside the band matching
				// the score; with weight 1, 85 gives y = 25 - 25 / 16, about 23.4, and 100 gives
				// 0, the top.
				if(sorce >= 85){
					//优秀
					y = singleInterval - ((sorce - 84) * singleInterval / 16);
					pCurrent.setColor(Color.argb(255, 254,155,177));
				}else if(sorce >= 70){
					//良好
					y = 2 * singleInterval - ((sorce - 69) * singleInterval / 15);
					pCurrent.setColor(Color.argb(255, 255,169,56));
				}else if(sorce >= 60){
					//中等
					y = 3 * singleInterval - ((sorce - 59) * singleInterval / 10);
					pCurrent.setColor(Color.argb(255, 255,224,121));
				}else{
					//不合格
					y = 4 * singleInterval - ((sorce == 0 ? 1 : sorce) * singleInterval / 60);
					pCurrent.setColor(Color.argb(255, 86,211,121));
				}
				
				// Bars are 16 pixels wide and all rest on the bottom band line at 100 * weight.
				canvas.drawRect(x, y, x+s_c , b_y, pCurrent);
				
				//画作业标题
				String title = "";
				if(map.get("dateStr") == null){
					title = "";
				}else{
					title = map.get("dateStr");
				}
				
				pCurrent.setTypeface(Typeface.DEFAULT);
				pCurrent.setColor(Color.argb(255, 125,125,127));
				// The date starts width / 16 left of the bar and sits width / 47 above the view's
				// bottom, inside the 15-unit strip below the bands.
				canvas.drawText(title, x - width/16, hight - width/47, pCurrent);
					
			}
		}
	}

	
	

	public int getCurrPage() {
		return currPage;
	}

	public void setCurrPage(int currPage) {
		this.currPage = currPage;
	}

	// 加载成绩
	public void setScoreList(List<HashMap<String, String>> scoreList) {
		// Only stores the list; the chart changes at the next draw, which this method does not
		// request.
		this.scoreList = scoreList;
	}

	public void setHight(int hight) {
		this.hight = hight;
	}

	public void setWidth(float width) {
		this.width = width;
	}

}
