/*
 * A SAX handler that turns the server's subject reply into Subject objects. A result element's
 * message attribute is stored through the inherited setter. A unitlist element starts a new list,
 * and each later subject element's attributes fill a Subject that is added to that list. A subject
 * that arrives before any unitlist finds lstSubject still null.
 */
package cn.teltaren.yzt.teacher;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 解析主题数据，unitlist节点下的subject节点保存至lstSubject，result节点的message保存至父类
 */


public class SubjectHandler extends MessageHandler {

	private List<Subject> lstSubject;
	public List<Subject> getLstSubject(){
		return lstSubject;
	}
	
	private Subject subject;
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if("result".equals(localName)) {
			super.setMessage(attributes.getValue("message"));
		}
		else if("unitlist".equals(localName)) {
			lstSubject = new ArrayList<Subject>();
		}
		else if("subject".equals(localName)) {
			subject = new Subject();
			subject.setSubject_id(attributes.getValue("subject_id"));
			subject.setSubject_title(attributes.getValue("subject_title"));
			subject.setSubject_course_type(attributes.getValue("subject_course_type"));
			subject.setUnit_id(attributes.getValue("unit_id"));
			
			lstSubject.add(subject);
		}
	}

}
