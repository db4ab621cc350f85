/*
 * Holds today's homework in the same shape as HomeworkBean: message, score id, date, type and
 * units. It adds how the work was submitted: submited, submitinfo, submitorder, level and score.
 * All of these stay text, so flags and scores compare as strings unless a caller parses them.
 */
package cn.teltaren.yzt.homework;

import java.io.Serializable;
import java.util.List;

/**
 * 今日作业及其成绩
 */
public class TodayScoreBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String message;
	private String scoreid;
	private String date;
	private String type;
	/**
	 * The submission state is text and is null if never set, so checks on it should allow for
	 * null.
	 */
	private String submited;
	private String submitinfo;
	private String submitorder;
	private String level;
	private String score;
	/**
	 * This is null until setUnitList runs. The units hold subjects and the subjects hold items, so
	 * one bean carries the whole day's task tree.
	 */
	private List<UnitBean> unitList;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getScoreid() {
		return scoreid;
	}

	public void setScoreid(String scoreid) {
		this.scoreid = scoreid;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSubmited() {
		return submited;
	}

	public void setSubmited(String submited) {
		this.submited = submited;
	}

	public String getSubmitinfo() {
		return submitinfo;
	}

	public void setSubmitinfo(String submitinfo) {
		this.submitinfo = submitinfo;
	}

	public String getSubmitorder() {
		return submitorder;
	}

	public void setSubmitorder(String submitorder) {
		this.submitorder = submitorder;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public List<UnitBean> getUnitList() {
		return unitList;
	}

	public void setUnitList(List<UnitBean> unitList) {
		this.unitList = unitList;
	}
}
