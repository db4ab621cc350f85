/*
 * Serves two kinds of row. Score-detail rows use name, author, score and a nested itemList of the
 * same type. Account-lookup rows use classname, name and phone. Any field that is not set stays
 * null.
 */
package cn.teltaren.yzt.user;

import java.io.Serializable;
import java.util.List;

/**
 * 成绩明细的一项：句子（或单词）、作者、得分及其单词；找回帐号时的班级、姓名、电话
 */
public class ItemBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String author;
	private String score;
	/**
	 * Nested rows of the same type, such as the words of a sentence; this is null until it is set.
	 */
	private List<ItemBean> itemList;
	private String classname;
	private String phone;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public List<ItemBean> getItemList() {
		return itemList;
	}

	public void setItemList(List<ItemBean> itemList) {
		this.itemList = itemList;
	}

	public String getClassname() {
		return classname;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
