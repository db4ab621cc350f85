/*
 * Holds one month's score summary as strings: excellent results, submitted homework, total
 * homework and a text about the share of students beaten. Score2Activity parses the three counts
 * with Integer.parseInt, so they must hold whole numbers, and shows beyond_percent as it is.
 */
package cn.teltaren.yzt.homework;

import java.io.Serializable;

/**
 * 类功能描述： 成绩成就对象
 */
public class ScoreResultBean implements Serializable {
	
	/**
	 * Fixed serialization version, also returned by getSerialversionuid.
	 */
	private static final long serialVersionUID = 105L;
	
	/** 本月优秀 **/
	private String excellent;
	/** 本月提交 **/
	private String submit_total;
	/** 本月作业总记录 **/
	private String homework_total;
	/** 本月打败了全国 **/
	private String beyond_percent;

	public String getExcellent() {
		return excellent;
	}

	public void setExcellent(String excellent) {
		this.excellent = excellent;
	}

	public String getSubmit_total() {
		return submit_total;
	}

	public void setSubmit_total(String submit_total) {
		this.submit_total = submit_total;
	}

	public String getHomework_total() {
		return homework_total;
	}

	public void setHomework_total(String homework_total) {
		this.homework_total = homework_total;
	}

	public String getBeyond_percent() {
		return beyond_percent;
	}

	public void setBeyond_percent(String beyond_percent) {
		this.beyond_percent = beyond_percent;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
