/*
 * SAX handler that turns a class-list XML reply into GradeClass objects and stores the result
 * element's message attribute through the inherited setMessage. A list element creates the
 * collection, and each later class element is built from its attributes and appended to it.
 * Callers read getLstGradeClass once parsing ends.
 */
package cn.teltaren.yzt.teacher;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GradeClassHandler extends MessageHandler {

	public List<GradeClass> getLstGradeClass() {
		return lstGradeClass;
	}


	private List<GradeClass> lstGradeClass;
	private GradeClass gradeClass;
	

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		
		if (localName.equals("result")) {
			super.setMessage(attributes.getValue("message"));
		}
		else if(localName.equals("list")){
			// Each list element starts a new collection and drops classes gathered before it; with
			// no list element the getter returns null.
			lstGradeClass = new ArrayList<GradeClass>();
		}else if(localName.equals("class")){
			gradeClass= new GradeClass();
			gradeClass.setClass_id(attributes.getValue("class_id"));
			gradeClass.setClass_name(attributes.getValue("class_name"));
			gradeClass.setSchool_id(attributes.getValue("school_id"));
			gradeClass.setClass_grade(attributes.getValue("class_grade"));
			gradeClass.setPublisher_id(attributes.getValue("publisher_id"));
			gradeClass.setGrade_level(attributes.getValue("grade_level"));
			// Appending needs a list element earlier in the document, since the collection is null
			// until one is seen.
			lstGradeClass.add(gradeClass);
		}
		
	}
}
