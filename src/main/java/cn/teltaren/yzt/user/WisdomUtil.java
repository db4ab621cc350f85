/*
 * Picks one English–Chinese proverb pair at random from a fixed list and returns it as one string.
 * The English line comes first, then a line break, then the Chinese line. The list is built fresh
 * on every call, so the method keeps no state between calls.
 */
package cn.teltaren.yzt.user;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class WisdomUtil {
	
	/**
	 * 随机出格言警句
	 */
	public static String getWisdomStr() {
		
		// The list is rebuilt on each call. With 16 entries, indices run from 0 to 15.
		List<String> wisdomList = new ArrayList<String>();
		
		// Each entry joins the English text, a line break and the Chinese text. Some entries put a
		// space before the break and some do not.
		wisdomList.add("Only a life lived for others is a life worthwhile" + " \n" +"只有为别人而活，生命才有价值。");
		wisdomList.add("This is more than one way to skin a cat" + " \n" +"到达目标的设施多得很。");
		wisdomList.add("Action is the peoper fruit ofknowledge" + " \n" +"行动是只是之佳果。");
		wisdomList.add("The proof of the budding is in the eating" + " \n" 
				+" 实践是最佳的磨练。");
		wisdomList.add("The sercet of being miserable is to have leisure to bother about whether you are happly or not"
				+ " \n" +"痛苦的秘密在于有闲工夫担心自己是否幸福。");
		wisdomList.add("The shortest answer is doing theing" + " \n" + "最简短的回答就是一个\"干\"字。");
		wisdomList.add("The supreme happiness of life is the conviction that we are loved" + " \n" 
				+"生活中最大的幸福是坚信有人爱我们。");
		wisdomList.add("Whatever is worth doing at all isworth doing well" + "\n" 
		+"凡是值得做的事,就值得做好。");
		wisdomList.add("It is lost labour to sow where there is no soil" + "\n" 
				+"没有土壤，播种也是徒劳。");
		wisdomList.add("Life is ten percent what you make it an ninety percent how you take it" + "\n" 
				+"生活有百分之十在于你如何塑造它，有百分之九十在于你如何对待它。");
		wisdomList.add("Finish labours are pleasant" + "\n" + " 完成工作是一乐。");
		wisdomList.add("Most folks are about as happy as they make up their minds to be" + "\n" 
				+"对于大多数人来说，他们认为自己有多幸福，就有多幸福。");
		wisdomList.add("Living without an aim is like sailing without a compass" + "\n" 
				+"生活没有目标就像航海没有罗盘");
		wisdomList.add("Noting is impossable to a willing heart" + "\n" + "世上无难事，只怕有心人。");
		wisdomList.add("Nothing ventured, nothing gained." + "\n" + "不入虎穴焉得虎子。");
		wisdomList.add("Noting is impossable to a willing heart" + " \n" +"精诚所至金石为开。");
		
		int fan = wisdomList.size();
		Random rm = new Random();
		// nextInt(fan) returns a value from 0 up to fan - 1. With 16 entries, a draw of 15 picks
		// the last pair.
		int ram = rm.nextInt(fan);
		
		if(ram >= wisdomList.size()){
			ram = wisdomList.size()-1;
		}
		
		return wisdomList.get(ram);
	}
}
