/*
 * Builds a HomeworkBean tree from SAX start-element events, reading all data from attributes. A
 * result element creates the root and its unit list; each unit joins that list, each list element
 * becomes a subject under the most recent unit, and each item goes under the most recent subject.
 * Nesting comes only from document order, since no end-element handling exists. Read the root with
 * getHomeworkBean after parsing finishes.
 */
package cn.teltaren.yzt.homework;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class HomeworkSaxHandler extends DefaultHandler{

	private HomeworkBean mHomeworkBean;
	private SubjectBean mSubjectBean;
	private List<SubjectBean> mSubjectBeanList;
	private ItemBean mItemBean;
	private List<ItemBean> mItemBeanList;
	private UnitBean mUnitBean;
	private List<UnitBean> mUnitBeanList;
	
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
			// Matching uses localName, which SAX parsers fill in when namespace processing is on;
			// otherwise it can be empty and nothing here matches.
			if("result".equals(localName)){
				mHomeworkBean = new HomeworkBean();
				// attributes.getValue returns null for a missing attribute, so absent fields stay
				// null in the bean.
				mHomeworkBean.setMessage(attributes.getValue("message"));
				mHomeworkBean.setScoreid(attributes.getValue("scoreid"));
				mHomeworkBean.setDate(attributes.getValue("date"));
				mHomeworkBean.setType(attributes.getValue("type"));
				
				//单元集合
				mUnitBeanList = new ArrayList<UnitBean>();
				mHomeworkBean.setUnitList(mUnitBeanList);
				
			}else if("unit".equals(localName)){
				
				// A fresh subject list per unit makes later list elements attach to this unit
				// only, because the shared field is replaced.
				mSubjectBeanList = new ArrayList<SubjectBean>();
				
				mUnitBean = new UnitBean();
				mUnitBean.setTitle(attributes.getValue("title"));
				mUnitBean.setSubjectList(mSubjectBeanList);
				
				// Requires an earlier result element; otherwise mUnitBeanList is null and this
				// throws NullPointerException. Likewise list needs a prior unit and item a prior
				// list.
				mUnitBeanList.add(mUnitBean);
				
			}else if("list".equals(localName)){
				
				mItemBeanList = new ArrayList<ItemBean>();
				
				mSubjectBean = new SubjectBean();
				mSubjectBean.setName(attributes.getValue("name"));
				mSubjectBean.setItemList(mItemBeanList);
				mSubjectBean.setType(attributes.getValue("type"));
					
				mSubjectBeanList.add(mSubjectBean);
				
			}else if("item".equals(localName)){
				mItemBean = new ItemBean();
				mItemBean.setMp3path(attributes.getValue("mp3path"));
				mItemBean.setContent(attributes.getValue("content"));
				mItemBean.setTime(attributes.getValue("time"));
				
				mItemBeanList.add(mItemBean);
				
			}
	}

	/**
	 * Text content is ignored on purpose of the design: every value comes from attributes.
	 */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
	}

	/**
	 * Null until a result element is seen; a second result replaces the first root.
	 */
	public HomeworkBean getHomeworkBean() {
		return mHomeworkBean;
	}
	public void setHomeworkBean(HomeworkBean mHomeworkBean) {
		this.mHomeworkBean = mHomeworkBean;
	}
}
