/*
 * Returns a randomly chosen comment for a score level. Level 1 picks from four excellent lines, 2
 * from four good lines and 3 from three average lines; any other level returns "". The lists are
 * rebuilt on every call.
 */
package cn.teltaren.yzt.user;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**评语
 */
public class ScoreResultUtil {
	
	
	public static String getScoreResultStr(int level){
		
		List<String> excellentList = new ArrayList<String>();
		List<String> goodList = new ArrayList<String>();
		List<String> averageList = new ArrayList<String>();
		excellentList.add("读音非常棒，老师为你骄傲!");
		excellentList.add("口语太棒了!Good job!");
		excellentList.add("成绩非常好！继续保持哦!");
		excellentList.add("成绩优秀，老师为你加油 !");
		
		goodList.add("成绩不错，要继续加油哦!");
		goodList.add("读的很好，继续努力!");
		goodList.add("巩固待提升单词，你就能读的更好 ！加油 !");
		goodList.add("你的自觉、上进让老师和家长感到欣慰。");
		
		averageList.add("努力从今天开始，加油");
		averageList.add("加油，老师相信你会更好！");
		averageList.add("只要努力，下次一定能学好，加油!");
		Random rm = new Random();
		int ram = 0;
		String res ="";
		switch (level) {
		case 1:
			// nextInt(size) gives an index from 0 to size-1, so level 1 picks index 0 to 3 and
			// level 3 picks 0 to 2.
			ram = rm.nextInt(excellentList.size());
			res = excellentList.get(ram);
			break;
		case 2:
			ram = rm.nextInt(goodList.size());
			res = goodList.get(ram);
			break;
		case 3:
			ram = rm.nextInt(averageList.size());
			res = averageList.get(ram);
			break;
		default:
			break;
		}
		return res;
	}
	

}
