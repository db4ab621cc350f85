/*
 * Holds one word from the Word King bank: its ids, the English and Chinese text, a picture
 * address, the question type and the child's progress on the word. Every field except type and
 * isdo is text. isdo starts false and type starts at 0 until they are set.
 */
package cn.teltaren.yzt.homework;

import java.io.Serializable;

/**
 * 单词王词库的单词（type 为题型 1~4）及其答题情况
 */
public class KBaseWords implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String wordId;
	private String gradeId;
	private String word;
	private String wordCn;
	private String picurl;
	/**
	 * The question type is an int and stays 0 until setType runs. The setter does not check the
	 * value against the 1 to 4 range.
	 */
	private int type;
	private String isOpen;
	private String score;
	private boolean isdo;
	/**
	 * The question built for this word; it is null until setWordChoce is called.
	 */
	private KingWordChoice wordChoce;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getWordId() {
		return wordId;
	}

	public void setWordId(String wordId) {
		this.wordId = wordId;
	}

	public String getGradeId() {
		return gradeId;
	}

	public void setGradeId(String gradeId) {
		this.gradeId = gradeId;
	}

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}

	public String getWordCn() {
		return wordCn;
	}

	public void setWordCn(String wordCn) {
		this.wordCn = wordCn;
	}

	public String getPicurl() {
		return picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getIsOpen() {
		return isOpen;
	}

	public void setIsOpen(String isOpen) {
		this.isOpen = isOpen;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public boolean isdo() {
		return isdo;
	}

	public void setIsdo(boolean isdo) {
		this.isdo = isdo;
	}

	public KingWordChoice getWordChoce() {
		return wordChoce;
	}

	public void setWordChoce(KingWordChoice wordChoce) {
		this.wordChoce = wordChoce;
	}
}
