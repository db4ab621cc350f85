/*
 * Holds one homework unit, with its id, name and title, and the subjects under it. It is the
 * middle level between HomeworkBean or TodayScoreBean and SubjectBean.
 */
package cn.teltaren.yzt.homework;

import java.io.Serializable;
import java.util.List;

/**
 * 作业的单元
 */
public class UnitBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String title;
	/**
	 * This is null until setSubjectList is called.
	 */
	private List<SubjectBean> subjectList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<SubjectBean> getSubjectList() {
		return subjectList;
	}

	public void setSubjectList(List<SubjectBean> subjectList) {
		this.subjectList = subjectList;
	}
}
