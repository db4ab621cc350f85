/*
 * Carries one homework result as text: ids, name, date, score and level, comment and wrong words,
 * the recording path, type and submit details, dictionary info and a picture path. scoreList nests
 * more ScoreBean records, so one bean can hold a result together with its history.
 */
package cn.teltaren.yzt.homework;

import java.io.Serializable;
import java.util.List;

/**
 * 一次作业的成绩；list节点下的历史成绩
 */
public class ScoreBean implements Serializable {
	/**
	 * serialVersionUID is fixed at 1. Adding fields therefore keeps older serialized forms
	 * readable, with the new fields left null.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String date;
	/**
	 * score and avgscore are strings. Parse them before comparing, because as text "9" sorts after
	 * "10".
	 */
	private String score;
	private String level;
	private String comment;
	private String wrongword;
	private String mp3path;
	private String avgscore;
	private String type;
	private String submitorder;
	private String wordDicInfo;
	private String sentenceDicInfo;
	private String isadd;
	private String homework;
	private String picpath;
	private String submittype;
	/**
	 * This is null until setScoreList runs. The list is stored by reference, so a caller that
	 * keeps adding to it changes this bean too.
	 */
	private List<ScoreBean> scoreList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	/**
	 * Like avgscore and submittype, this field has a setter but no getter. The value stays in the
	 * object and travels with it when it is serialized.
	 */
	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getWrongword() {
		return wrongword;
	}

	public void setWrongword(String wrongword) {
		this.wrongword = wrongword;
	}

	public String getMp3path() {
		return mp3path;
	}

	public void setMp3path(String mp3path) {
		this.mp3path = mp3path;
	}

	public void setAvgscore(String avgscore) {
		this.avgscore = avgscore;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSubmitorder() {
		return submitorder;
	}

	public void setSubmitorder(String submitorder) {
		this.submitorder = submitorder;
	}

	public String getWordDicInfo() {
		return wordDicInfo;
	}

	public void setWordDicInfo(String wordDicInfo) {
		this.wordDicInfo = wordDicInfo;
	}

	public String getSentenceDicInfo() {
		return sentenceDicInfo;
	}

	public void setSentenceDicInfo(String sentenceDicInfo) {
		this.sentenceDicInfo = sentenceDicInfo;
	}

	public String getIsadd() {
		return isadd;
	}

	public void setIsadd(String isadd) {
		this.isadd = isadd;
	}

	public String getHomework() {
		return homework;
	}

	public void setHomework(String homework) {
		this.homework = homework;
	}

	public String getPicpath() {
		return picpath;
	}

	public void setPicpath(String picpath) {
		this.picpath = picpath;
	}

	public void setSubmittype(String submittype) {
		this.submittype = submittype;
	}

	public List<ScoreBean> getScoreList() {
		return scoreList;
	}

	public void setScoreList(List<ScoreBean> scoreList) {
		this.scoreList = scoreList;
	}
}
