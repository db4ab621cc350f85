/*
 * Builds a ChildBean from the attributes of a "result" element during a SAX parse; all other
 * elements, element ends and text are ignored. getChildBean returns that bean after parsing.
 */
package cn.teltaren.yzt.user;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX解析时，把解析到的数据保存进ChildBean里面
 * 
 */
public class ChildSaxHandler extends DefaultHandler {
	private ChildBean mChildBean;

	public ChildSaxHandler() {

	}

	/**
	 * 文档开始
	 */
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if (localName == "result") {
			// A new bean is made for each "result" element, so if several appear the last one
			// wins. Attributes missing from the element make getValue return null, which replaces
			// the bean's "" defaults.
			mChildBean = new ChildBean();
			mChildBean.setMessage(attributes.getValue("message"));
			// The child id is read from the "contactsid" attribute.
			mChildBean.setChildid(attributes.getValue("contactsid"));
			mChildBean.setChildname(attributes.getValue("childname"));
			mChildBean.setMemberid(attributes.getValue("memberid"));
			mChildBean.setClassid(attributes.getValue("classid"));
			mChildBean.setClassname(attributes.getValue("classname"));
			mChildBean.setGradeid(attributes.getValue("gradeid"));
			mChildBean.setSchoolid(attributes.getValue("schoolid"));
			mChildBean.setSchoolname(attributes.getValue("schoolname"));
			mChildBean.setNickname(attributes.getValue("nickname"));
			mChildBean.setChargeType(attributes.getValue("chargetype"));
			mChildBean.setExpvalue(attributes.getValue("expvalue"));
			mChildBean.setPicpath(attributes.getValue("picpath"));
			mChildBean.setClientKey(attributes.getValue("clientKey"));
			mChildBean.setCityCode(attributes.getValue("cityCode"));
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {

	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {

	}

	/**
	 * Null if the document had no "result" element.
	 */
	public ChildBean getChildBean() {
		return mChildBean;
	}

}
