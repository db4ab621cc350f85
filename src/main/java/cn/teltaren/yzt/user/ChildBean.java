/*
 * Holds one child's account data, filled by ChildSaxHandler from a "result" element's attributes.
 * Most string fields start as "" and chargeType as "0", but expvalue and gradeid start null. VIP
 * status depends on both chargeType and a separate stored flag.
 */
package cn.teltaren.yzt.user;

import java.io.Serializable;

/**
 * 保存孩子的信息的Bean
 * 
 */
public class ChildBean implements Serializable {
	/**
	 * Fixed version id for Java serialization; changing it makes previously serialized instances
	 * unreadable.
	 */
	private static final long serialVersionUID = 32l;
	private String expvalue;
	private String message = "";
	private String childid = "";
	private String childname = "";
	private String memberid = "";
	private String classid = "";
	private String classname = "";
	private String schoolid = "";
	private String schoolname = "";
	private String nickname = "";
	private String chargeType = "0";
	private String picpath = "";
	private String noSms = "";
	private String gradeid;
	private boolean isVip = false;
	private String cityCode = "";
	private String clientKey = "";
	
	public String getClientKey() {
		return clientKey;
	}

	public void setClientKey(String key) {
		this.clientKey = key;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String c) {
		cityCode = c;
	}

	/**
	 * Charge types "1" and "2" count as VIP whatever the stored flag says; any other type falls
	 * back to the flag set by setVip. The check calls equals on chargeType, so chargeType must be
	 * non-null here.
	 */
	public boolean isVip() {
		if (chargeType.equals("2") || chargeType.equals("1")) {
			return true;
		}
		return isVip;
	}

	public void setVip(boolean isVip) {
		this.isVip = isVip;
	}

	public String getNoSms() {
		return noSms;
	}

	public void setNoSms(String noSms) {
		this.noSms = noSms;
	}

	public String getPicpath() {
		return picpath;
	}

	public void setPicpath(String picpath) {
		this.picpath = picpath;
	}

	public String getExpvalue() {
		return expvalue;
	}

	public void setExpvalue(String expvalue) {
		this.expvalue = expvalue;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getChildid() {
		return childid;
	}

	public void setChildid(String childid) {
		this.childid = childid;
	}

	public String getChildname() {
		return childname;
	}

	public void setChildname(String childname) {
		this.childname = childname;
	}

	public String getMemberid() {
		return memberid;
	}

	public void setMemberid(String memberid) {
		this.memberid = memberid;
	}

	public String getClassid() {
		return classid;
	}

	public void setClassid(String classid) {
		this.classid = classid;
	}

	public String getClassname() {
		return classname;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	public String getSchoolid() {
		return schoolid;
	}

	public void setSchoolid(String schoolid) {
		this.schoolid = schoolid;
	}

	public String getSchoolname() {
		return schoolname;
	}

	public void setSchoolname(String schoolname) {
		this.schoolname = schoolname;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getChargeType() {
		return chargeType;
	}

	public void setChargeType(String chargeType) {
		this.chargeType = chargeType;
	}

	public String getGradeid() {
		return gradeid;
	}

	public void setGradeid(String gradeid) {
		this.gradeid = gradeid;
	}

}
