/*
 * Builds one TodayScoreBean from SAX events. A result element fills the bean from its attributes,
 * a list element starts a fresh UnitBean list, and each item element adds a UnitBean with its id
 * and name. When the list closes it is attached to the bean. Text content is ignored, and the
 * caller reads the bean through getTodayScoreBean after parsing.
 */
package cn.teltaren.yzt.homework;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TodayScoreSaxHandler extends DefaultHandler
{
	private TodayScoreBean mTodayScoreBean;
	private UnitBean mUnitBean;
	private List<UnitBean> mUnitBeanList;
	@Override
	public void startDocument() throws SAXException
	{
		super.startDocument();
	}
	@Override
	public void endDocument() throws SAXException
	{
		super.endDocument();
	}
	@Override
	public void startElement(String uri, String localName, String qName,Attributes attributes) throws SAXException
	{
		// Names are compared by reference with ==, so a match depends on the parser handing back
		// the same string instances as these literals, in localName.
		if(localName=="result")
		{
			// Each result element starts a new bean; a later result replaces an earlier one.
			mTodayScoreBean = new TodayScoreBean();
			mTodayScoreBean.setMessage(attributes.getValue("message"));
			mTodayScoreBean.setScoreid(attributes.getValue("scoreid"));
			mTodayScoreBean.setDate(attributes.getValue("date"));
			mTodayScoreBean.setType(attributes.getValue("type"));
			mTodayScoreBean.setSubmited(attributes.getValue("submited"));
			mTodayScoreBean.setSubmitinfo(attributes.getValue("submitinfo"));
			mTodayScoreBean.setSubmitorder(attributes.getValue("submitorder"));
			mTodayScoreBean.setLevel(attributes.getValue("level"));
			mTodayScoreBean.setScore(attributes.getValue("score"));
		}
		else if(localName=="list")
		{
			mUnitBeanList = new ArrayList<UnitBean>();
		}
		else if(localName=="item")
		{
			mUnitBean = new UnitBean();
			mUnitBean.setId(attributes.getValue("id"));
			mUnitBean.setName(attributes.getValue("name"));
		}
		
	}
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		if(localName=="item")
		{
			// Each item is added to the list opened by the most recent list element.
			mUnitBeanList.add(mUnitBean);
		}
		else if(localName=="list")
		{
			// The list attaches to the bean made by the result element, so result must open before
			// list closes.
			mTodayScoreBean.setUnitList(mUnitBeanList);
		}
	}
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		
	}
	
	/**
	 * Null until a result element has been parsed.
	 */
	public TodayScoreBean getTodayScoreBean()
	{
		return mTodayScoreBean;
	}
	public void setTodayScoreBean(TodayScoreBean mTodayScoreBean)
	{
		this.mTodayScoreBean = mTodayScoreBean;
	}
	
	
}
