/*
 * Holds one subject of a textbook unit: its id, title and course type, the id of its unit, and the
 * sentences under it. unit_id links back to a Unit by value, not by reference.
 */
package cn.teltaren.yzt.teacher;

import java.io.Serializable;
import java.util.List;

/**
 * 单元的主题及其句子
 */
public class Subject implements Serializable {
	private static final long serialVersionUID = 1L;
	private String subject_id;
	private String subject_title;
	private String subject_course_type;
	private String unit_id;
	/**
	 * This is null until setList runs. A shallow Unit clone shares the same Subject objects, so
	 * their sentence lists are shared as well.
	 */
	private List<Sentence> list;

	public String getSubject_id() {
		return subject_id;
	}

	public void setSubject_id(String subject_id) {
		this.subject_id = subject_id;
	}

	public String getSubject_title() {
		return subject_title;
	}

	public void setSubject_title(String subject_title) {
		this.subject_title = subject_title;
	}

	public String getSubject_course_type() {
		return subject_course_type;
	}

	public void setSubject_course_type(String subject_course_type) {
		this.subject_course_type = subject_course_type;
	}

	public String getUnit_id() {
		return unit_id;
	}

	public void setUnit_id(String unit_id) {
		this.unit_id = unit_id;
	}

	public List<Sentence> getList() {
		return list;
	}

	public void setList(List<Sentence> list) {
		this.list = list;
	}
}
