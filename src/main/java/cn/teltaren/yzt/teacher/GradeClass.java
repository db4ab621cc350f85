/*
 * Carries class and grade data in underscored fields: class id, name, school and grade, plus
 * publisher id, grade level and grade name. Every field is a string with a getter and a setter,
 * and each stays null until it is set.
 */
package cn.teltaren.yzt.teacher;

import java.io.Serializable;

/**
 * 班级；出版社及年级
 */
public class GradeClass implements Serializable {
	private static final long serialVersionUID = 1L;
	private String class_id;
	private String class_name;
	private String school_id;
	private String class_grade;
	/**
	 * The three fields from here on form the publisher and grade group. A bean filled for the
	 * other group can leave these null.
	 */
	private String publisher_id;
	private String grade_level;
	private String grade_name;

	public String getClass_id() {
		return class_id;
	}

	public void setClass_id(String class_id) {
		this.class_id = class_id;
	}

	public String getClass_name() {
		return class_name;
	}

	public void setClass_name(String class_name) {
		this.class_name = class_name;
	}

	public String getSchool_id() {
		return school_id;
	}

	public void setSchool_id(String school_id) {
		this.school_id = school_id;
	}

	public String getClass_grade() {
		return class_grade;
	}

	public void setClass_grade(String class_grade) {
		this.class_grade = class_grade;
	}

	public String getPublisher_id() {
		return publisher_id;
	}

	public void setPublisher_id(String publisher_id) {
		this.publisher_id = publisher_id;
	}

	public String getGrade_level() {
		return grade_level;
	}

	public void setGrade_level(String grade_level) {
		this.grade_level = grade_level;
	}

	public String getGrade_name() {
		return grade_name;
	}

	public void setGrade_name(String grade_name) {
		this.grade_name = grade_name;
	}
}
