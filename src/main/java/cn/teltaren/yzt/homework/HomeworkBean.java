/*
 * Carries one homework assignment: its message and score id, its date and type, and the list of
 * units, which in turn hold subjects and items.
 */
package cn.teltaren.yzt.homework;

import java.io.Serializable;
import java.util.List;

/**
 * 一次作业：单元、科目、题目
 */
public class HomeworkBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String message;
	private String scoreid;
	private String date;
	private String type;
	/**
	 * This is null until setUnitList runs. The list passed in is stored by reference, so changes
	 * made through either reference are shared.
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

	public List<UnitBean> getUnitList() {
		return unitList;
	}

	public void setUnitList(List<UnitBean> unitList) {
		this.unitList = unitList;
	}
}
