/*
 * Serves both as a question and as one of its options, and nests the options in kingWordChoiceList
 * as the same type. id, picurl and choiceType can only be set. word, wordCn, answer and result can
 * also be read back.
 */
package cn.teltaren.yzt.homework;

import java.io.Serializable;
import java.util.List;

/**
 * One Word King question (its answer, options and outcome) or one of its options.
 */
public class KingWordChoice implements Serializable {
	private static final long serialVersionUID = 103L;
	private String id;
	private String word;
	private String wordCn;
	private String picurl;
	private String choiceType;
	private String answer;
	/**
	 * The outcome flag is false until setResult is called.
	 */
	private boolean result;
	/**
	 * This is null until setKingWordChoiceList runs, so readers check for null before iterating.
	 */
	private List<KingWordChoice> kingWordChoiceList;
	public void setId(String id) {
		this.id = id;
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
	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}
	public void setChoiceType(String choiceType) {
		this.choiceType = choiceType;
	}
	public String getAnswer() {
		return answer;
	}
	public void setAnswer(String answer) {
		this.answer = answer;
	}
	public boolean getResult() {
		return result;
	}
	public void setResult(boolean result) {
		this.result = result;
	}
	public List<KingWordChoice> getKingWordChoiceList() {
		return kingWordChoiceList;
	}
	public void setKingWordChoiceList(List<KingWordChoice> kingWordChoiceList) {
		this.kingWordChoiceList = kingWordChoiceList;
	}
}
