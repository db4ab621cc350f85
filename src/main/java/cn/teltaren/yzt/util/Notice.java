/*
 * Serializable holder for one notice. Id, text and title have getters and setters, while type,
 * type value and date can only be set.
 */
package cn.teltaren.yzt.util;

import java.io.Serializable;

/**
 * 校园通知
 */
public class Notice implements Serializable {
	/**
	 * A fixed version id keeps serialized instances readable for as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String notice;
	private String notice_title;
	private String notice_type;
	private String notice_type_value;
	private String notice_date;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	public String getNotice_title() {
		return notice_title;
	}

	public void setNotice_title(String notice_title) {
		this.notice_title = notice_title;
	}

	public void setNotice_type(String notice_type) {
		this.notice_type = notice_type;
	}

	public void setNotice_type_value(String notice_type_value) {
		this.notice_type_value = notice_type_value;
	}

	public void setNotice_date(String notice_date) {
		this.notice_date = notice_date;
	}
}
