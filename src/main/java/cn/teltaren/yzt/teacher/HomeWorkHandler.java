/*
 * Parses a homework list XML response with SAX. A "list" element starts a new list and reads the
 * unchecked count, and each "score" element becomes a HomeWork appended to that list. A "content"
 * element fills in further fields on the most recent HomeWork. Elements must come in that order,
 * since "score" before "list" or "content" before "score" dereferences null.
 */
package cn.teltaren.yzt.teacher;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class HomeWorkHandler extends MessageHandler {

	private HomeWork homeWork;
	private List<HomeWork> lstHomeWork;
	/**
	 * Stays "0" until a "list" element is read; after that it holds that element's attribute,
	 * which is null if the attribute is absent.
	 */
	private String uncheckCount="0";
	
	

	public String getUncheckCount() {
		return uncheckCount;
	}

	public void setUncheckCount(String uncheckCount) {
		this.uncheckCount = uncheckCount;
	}

	/**
	 * Null if no "list" element was parsed.
	 */
	public List<HomeWork> getLstHomeWork() {
		return lstHomeWork;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		// This override replaces the base startElement, so credits from the "result" element are
		// not stored by this handler.
		if ("result".equals(localName)) {
			super.setMessage(attributes.getValue("message"));
		} else if (localName.equals("list")) {
			//homework
			lstHomeWork = new ArrayList<HomeWork>();
			//未批改作数量
			uncheckCount=attributes.getValue("uncheck_count");
		} else if (localName.equals("score")) {
			//homework
			homeWork = new HomeWork();
			
			
			
			homeWork.setScore_id(attributes.getValue("score_id"));
			homeWork.setClass_id(attributes.getValue("class_id"));
			homeWork.setClass_grade(attributes.getValue("class_grade"));
			homeWork.setClass_name(attributes.getValue("class_name"));
			homeWork.setHomework(attributes.getValue("homework"));
			homeWork.setAssign_date(attributes.getValue("assign_date"));
			homeWork.setIs_finished(attributes.getValue("is_finished"));
			homeWork.setIs_checked(attributes.getValue("is_checked"));
			homeWork.setSubmited_count(attributes.getValue("submited_count"));
			homeWork.setUnsubmit_count(attributes.getValue("unsubmit_count"));
			homeWork.setAdd_count(attributes.getValue("add_count"));
			homeWork.setClass_ids(attributes.getValue("class_ids"));
			homeWork.setDicWord(attributes.getValue("dic_word_id"));
			homeWork.setDicSentence(attributes.getValue("dic_sentence_id"));
			
			// The object is added before any "content" element fills in its remaining fields, so
			// those later fields appear in the list entry.
			lstHomeWork.add(homeWork);
		} else if (localName.equals("content")) {
			//子项内容
			homeWork.setUnit_id(attributes.getValue("unit_id"));
			homeWork.setSubject_id(attributes.getValue("subject_id"));
			homeWork.setSentence_id(attributes.getValue("sebtebce_id"));
				
		} 
	}
	
}
