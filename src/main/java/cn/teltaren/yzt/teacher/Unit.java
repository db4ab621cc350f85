/*
 * Holds one textbook unit: its id, number, title, grade level, module and publisher id, together
 * with its subjects. clone copies only the field references, so a copy shares the subject list
 * until a new list is set on it.
 */
package cn.teltaren.yzt.teacher;

import java.io.Serializable;
import java.util.List;

/**
 * 教材单元及其主题
 */
public class Unit implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;
	private String unit_id;
	private String unit_num;
	private String unit_title;
	private String grade_level;
	private String module;
	private String unit_publisher_id;
	/**
	 * This is null until setList is called.
	 */
	private List<Subject> list;

	public String getUnit_id() {
		return unit_id;
	}

	public void setUnit_id(String unit_id) {
		this.unit_id = unit_id;
	}

	public String getUnit_num() {
		return unit_num;
	}

	public void setUnit_num(String unit_num) {
		this.unit_num = unit_num;
	}

	public String getUnit_title() {
		return unit_title;
	}

	public void setUnit_title(String unit_title) {
		this.unit_title = unit_title;
	}

	public String getGrade_level() {
		return grade_level;
	}

	public void setGrade_level(String grade_level) {
		this.grade_level = grade_level;
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public String getUnit_publisher_id() {
		return unit_publisher_id;
	}

	public void setUnit_publisher_id(String unit_publisher_id) {
		this.unit_publisher_id = unit_publisher_id;
	}

	public List<Subject> getList() {
		return list;
	}

	public void setList(List<Subject> list) {
		this.list = list;
	}

	/** A shallow copy: the practice screen swaps in its own subject list on the copy. */
	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// This branch is not reached, because the class implements Cloneable and Object.clone
			// does not throw in that case. Wrapping the exception in AssertionError keeps clone
			// free of a checked exception.
			throw new AssertionError(e);
		}
	}
}
