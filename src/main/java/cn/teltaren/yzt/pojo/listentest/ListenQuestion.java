/*
 * Holds one question of a listening paper: its content, full marks, keys text, answer list and key
 * list, plus the recording addresses and the score the answer earned. The lists and keyArray start
 * out empty rather than null. Readers can therefore iterate them without a null check unless a
 * setter has put null in.
 */
package cn.teltaren.yzt.pojo.listentest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 听说试题的一问：内容、分值、参考答案、关键词（keyList 中每项为 context、score 的 Map），录音及得分。
 */
public class ListenQuestion implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String content;
	/**
	 * Full marks are an int, while resScore is a double, so a partial mark such as 2.5 out of 3
	 * can be stored.
	 */
	private int score;
	private String keys;
	private List<String> answerList = new ArrayList<String>();
	/**
	 * This is a raw List, so its elements come back as Object and must be cast to Map before use.
	 */
	private List keyList = new ArrayList();
	private String[] keyArray = new String[0];
	private String recordUrl;
	private String recordUrlMp3;
	private double resScore;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public String getKeys() {
		return keys;
	}

	public void setKeys(String keys) {
		this.keys = keys;
	}

	public List<String> getAnswerList() {
		return answerList;
	}

	public void setAnswerList(List<String> answerList) {
		this.answerList = answerList;
	}

	public List getKeyList() {
		return keyList;
	}

	public void setKeyList(List keyList) {
		this.keyList = keyList;
	}

	public String[] getKeyArray() {
		return keyArray;
	}

	public String getRecordUrl() {
		return recordUrl;
	}

	public void setRecordUrl(String recordUrl) {
		this.recordUrl = recordUrl;
	}

	public String getRecordUrlMp3() {
		return recordUrlMp3;
	}

	public void setRecordUrlMp3(String recordUrlMp3) {
		this.recordUrlMp3 = recordUrlMp3;
	}

	public double getResScore() {
		return resScore;
	}

	public void setResScore(double resScore) {
		this.resScore = resScore;
	}
}
