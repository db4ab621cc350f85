/*
 * Holds the logged-in user taken from the result element. This covers the reply message, user id,
 * name and password, member type, phone numbers, email, QQ, picture path, credits, homework count,
 * login date and the noSms setting, with the children kept as ChildBean objects. Each field is a
 * string or a list with its own getter and setter, and each is null until it is set.
 */
package cn.teltaren.yzt.user;

import java.io.Serializable;
import java.util.List;

/**
 * 登录用户：result节点的属性及其子女列表
 */
public class UserBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String message;
	private String userid;
	private String username;
	/**
	 * The password is an ordinary field, so serializing the bean, for example into an Intent
	 * extra, carries it along.
	 */
	private String password;
	private String membertype;
	private String mobile;
	private String phone;
	private String email;
	private String QQ;
	private String picpath;
	/**
	 * credits and homeworknum hold numbers as text, so parse them before doing arithmetic.
	 */
	private String credits;
	private String homeworknum;
	private String loginDate;
	private String noSms;
	/**
	 * This is null until setChildList runs, and the given list is stored by reference rather than
	 * copied.
	 */
	private List<ChildBean> childList;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getMembertype() {
		return membertype;
	}

	public void setMembertype(String membertype) {
		this.membertype = membertype;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getQQ() {
		return QQ;
	}

	public void setQQ(String QQ) {
		this.QQ = QQ;
	}

	public String getPicpath() {
		return picpath;
	}

	public void setPicpath(String picpath) {
		this.picpath = picpath;
	}

	public String getCredits() {
		return credits;
	}

	public void setCredits(String credits) {
		this.credits = credits;
	}

	public String getHomeworknum() {
		return homeworknum;
	}

	public void setHomeworknum(String homeworknum) {
		this.homeworknum = homeworknum;
	}

	public String getLoginDate() {
		return loginDate;
	}

	public void setLoginDate(String loginDate) {
		this.loginDate = loginDate;
	}

	public String getNoSms() {
		return noSms;
	}

	public void setNoSms(String noSms) {
		this.noSms = noSms;
	}

	public List<ChildBean> getChildList() {
		return childList;
	}

	public void setChildList(List<ChildBean> childList) {
		this.childList = childList;
	}
}
