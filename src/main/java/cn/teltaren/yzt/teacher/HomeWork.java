/*
 * Serializable record of one homework assignment in a teacher's homework list. It holds ids, the
 * assign date, class details, status flags and counts as strings, plus an optional list of
 * ScoreBean entries. Objects are filled through setters and handed between screens whole, for
 * example as the homework Intent extra, so every field must stay serializable.
 */
package cn.teltaren.yzt.teacher;

import cn.teltaren.yzt.homework.ScoreBean;

import java.io.Serializable;
import java.util.List;

public class HomeWork implements Serializable {

	/**
	 * A fixed serialVersionUID keeps objects written by one build readable by another while the
	 * fields stay compatible; changing it makes older serialized forms fail to load.
	 */
	private static final long serialVersionUID = 102L;
	/**
	 * Holds unit entries separated by the pipe character, which the list adapter splits to draw
	 * one line per unit.
	 */
	private String homework;
	private String dicWord;
	private String dicSentence;
	private String class_grade;
	private String class_id;
	private String score_id;
	private String assign_date;
	private String unit_id;
	private String subject_id;
	private String sentence_id;
	private String class_name;
	/**
	 * publish_id and publish_title have getters but no setters in this class.
	 */
	private String publish_id;
	private String publish_title;
	
	/**
	 * Starts null and is replaced, not copied, by its setter.
	 */
	private List<ScoreBean> scoreList;

	/**
	 * Status and count fields default to "0", so a fresh object reads as unfinished, unchecked and
	 * with no counts; the adapter parses is_finished and is_checked with Integer.valueOf, so they
	 * must hold digits.
	 */
	private String is_finished="0";  //1完成 0未完成
	private String is_checked="0";   //1批改过 0未批改
	private String submited_count="0"; //已提交作业数
	private String unsubmit_count="0"; //未提交作业数
	private String add_count="0";      //错题添加个数 
	private String class_ids="";      //班级ids 
	
	
	public String getPublish_id() {
		return publish_id;
	}
	
	public String getPublish_title() {
		return publish_title;
	}

	/**
	 * @return the dicWord
	 */
	public String getDicWord() {
		return dicWord;
	}

	/**
	 * @param dicWord the dicWord to set
	 */
	public void setDicWord(String dicWord) {
		this.dicWord = dicWord;
	}

	/**
	 * @return the dicSentence
	 */
	public String getDicSentence() {
		return dicSentence;
	}

	/**
	 * @param dicSentence the dicSentence to set
	 */
	public void setDicSentence(String dicSentence) {
		this.dicSentence = dicSentence;
	}

	public String getClass_grade() {
		return class_grade;
	}

	public void setClass_grade(String class_grade) {
		this.class_grade = class_grade;
	}

	public String getClass_id() {
		return class_id;
	}

	public void setClass_id(String class_id) {
		this.class_id = class_id;
	}

	public String getScore_id() {
		return score_id;
	}

	public void setScore_id(String score_id) {
		this.score_id = score_id;
	}

	public String getHomework() {
		return homework;
	}

	public void setHomework(String homework) {
		this.homework = homework;
	}

	public String getAssign_date() {
		return assign_date;
	}

	public void setAssign_date(String assign_date) {
		this.assign_date = assign_date;
	}

	public String getUnit_id() {
		return unit_id;
	}

	public void setUnit_id(String unit_id) {
		this.unit_id = unit_id;
	}

	public String getSubject_id() {
		return subject_id;
	}

	public void setSubject_id(String subject_id) {
		this.subject_id = subject_id;
	}

	public String getSentence_id() {
		return sentence_id;
	}

	public void setSentence_id(String sentence_id) {
		this.sentence_id = sentence_id;
	}

	public String getClass_name() {
		return class_name;
	}

	public void setClass_name(String class_name) {
		this.class_name = class_name;
	}

	public String getIs_finished() {
		return is_finished;
	}

	public void setIs_finished(String is_finished) {
		this.is_finished = is_finished;
	}

	public String getIs_checked() {
		return is_checked;
	}

	public void setIs_checked(String is_checked) {
		this.is_checked = is_checked;
	}

	public String getSubmited_count() {
		return submited_count;
	}

	public void setSubmited_count(String submited_count) {
		this.submited_count = submited_count;
	}

	public String getUnsubmit_count() {
		return unsubmit_count;
	}

	public void setUnsubmit_count(String unsubmit_count) {
		this.unsubmit_count = unsubmit_count;
	}

	public String getAdd_count() {
		return add_count;
	}

	public void setAdd_count(String add_count) {
		this.add_count = add_count;
	}

	public String getClass_ids() {
		return class_ids;
	}

	public void setClass_ids(String class_ids) {
		this.class_ids = class_ids;
	}

	public List<ScoreBean> getScoreList() {
		return scoreList;
	}

	public void setScoreList(List<ScoreBean> scoreList) {
		this.scoreList = scoreList;
	}
	
}
