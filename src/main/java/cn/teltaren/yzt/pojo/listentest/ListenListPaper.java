/*
 * Describes one paper in the listening list: its id, number and title, the last score and score
 * id, and whether the paper is free. paperNum can be set but not read back here.
 */
package cn.teltaren.yzt.pojo.listentest;

import java.io.Serializable;

/**
 * 听说试卷列表的一项
 */
public class ListenListPaper implements Serializable {
	private static final long serialVersionUID = 1L;
	private String paperId;
	private String paperNum;
	private String paperTitle;
	private String score;
	private String scoreId;
	/**
	 * This defaults to false, so a paper counts as not free unless setIsfree(true) is called.
	 */
	private boolean isfree;

	public String getPaperId() {
		return paperId;
	}

	public void setPaperId(String paperId) {
		this.paperId = paperId;
	}

	public void setPaperNum(String paperNum) {
		this.paperNum = paperNum;
	}

	public String getPaperTitle() {
		return paperTitle;
	}

	public void setPaperTitle(String paperTitle) {
		this.paperTitle = paperTitle;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getScoreId() {
		return scoreId;
	}

	public void setScoreId(String scoreId) {
		this.scoreId = scoreId;
	}

	public boolean isfree() {
		return isfree;
	}

	public void setIsfree(boolean isfree) {
		this.isfree = isfree;
	}
}
