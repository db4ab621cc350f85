/*
 * Builds a UserBean from login response XML with SAX, reading all data from attributes and
 * ignoring element text. A result element creates the user from its attributes, and list starts a
 * new child list. Each item creates a ChildBean, which is appended at its end tag. The end of list
 * attaches the list to the user, so item must appear inside list, and list after result. loginXml
 * is only held for callers and plays no part in parsing.
 */
package cn.teltaren.yzt.user;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UserSaxHandler extends DefaultHandler {
	// 保存登录用户实体
	private UserBean mUserBean;
	// 保存子女列表
	private List<ChildBean> mChildBeanList;
	// 保存子女
	private ChildBean mChildBean;
	private String loginXml;

	public UserSaxHandler() {
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		// Each result element replaces any user parsed before it.
		if (localName == "result") {
			mUserBean = new UserBean();
			mUserBean.setMessage(attributes.getValue("message"));
			mUserBean.setUserid(attributes.getValue("userid"));
			mUserBean.setUsername(attributes.getValue("username"));
			mUserBean.setPassword(attributes.getValue("password"));
			mUserBean.setMembertype(attributes.getValue("membertype"));
			mUserBean.setMobile(attributes.getValue("mobile"));
			mUserBean.setPhone(attributes.getValue("phone"));
			mUserBean.setEmail(attributes.getValue("email"));
			mUserBean.setQQ(attributes.getValue("qq"));
			mUserBean.setPicpath(attributes.getValue("picpath"));
			mUserBean.setCredits(attributes.getValue("credits"));
			mUserBean.setHomeworknum(attributes.getValue("homeworknum"));
			mUserBean.setLoginDate(attributes.getValue("timestamp"));
			mUserBean.setNoSms(attributes.getValue("noSms"));
		} else if (localName == "list") {
			mChildBeanList = new ArrayList<ChildBean>();
		} else if (localName == "item") {
			mChildBean = new ChildBean();
			mChildBean.setChildid(attributes.getValue("id"));
			mChildBean.setChildname(attributes.getValue("name"));
			mChildBean.setPicpath(attributes.getValue("picpath"));
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		if (localName == "item") {
			// Needs a preceding list start, or mChildBeanList is still null.
			mChildBeanList.add(mChildBean);
		} else if (localName == "list") {
			// Needs a result element before the list, or mUserBean is null here.
			mUserBean.setChildList(mChildBeanList);
		}

	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

	}

	/**
	 * Returns null until a result element has been parsed.
	 */
	public UserBean getmUserBean() {
		return mUserBean;
	}

	public void setmUserBean(UserBean mUserBean) {
		this.mUserBean = mUserBean;
	}

	public String getLoginXml() {
		return loginXml;
	}

	public void setLoginXml(String loginXml) {
		this.loginXml = loginXml;
	}

}
