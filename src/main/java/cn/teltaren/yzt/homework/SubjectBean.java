/*
 * Groups items under one subject's name and type. itemList holds homework items. userItemList
 * holds score-detail items from the user package, which is a separate ItemBean class with the same
 * simple name.
 */
package cn.teltaren.yzt.homework;

import java.io.Serializable;
import java.util.List;

/**
 * 作业的科目：名称、类型、题目；成绩明细的题目
 */
public class SubjectBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String type;
	private List<ItemBean> itemList;
	/**
	 * The fully qualified name is needed here because ItemBean in this package already refers to
	 * the homework class.
	 */
	private List<cn.teltaren.yzt.user.ItemBean> userItemList;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<ItemBean> getItemList() {
		return itemList;
	}

	public void setItemList(List<ItemBean> itemList) {
		this.itemList = itemList;
	}

	public List<cn.teltaren.yzt.user.ItemBean> getUserItemList() {
		return userItemList;
	}

	public void setUserItemList(List<cn.teltaren.yzt.user.ItemBean> userItemList) {
		this.userItemList = userItemList;
	}
}
