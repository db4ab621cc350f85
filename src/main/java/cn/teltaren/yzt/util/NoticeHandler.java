/*
 * SAX handler that turns a notice list in XML into Notice objects. A result element passes its
 * message attribute to MessageHandler, a list element starts a new list, and each notice element
 * is built from its attributes and appended to that list.
 */
package cn.teltaren.yzt.util;

import cn.teltaren.yzt.teacher.MessageHandler;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 智儿在线_校园通知解析器  
 * 
 *	
 */
public class NoticeHandler extends MessageHandler{
	private Notice notice;
	private List<Notice> lstNotice;
	public List<Notice> getLstNotice() {
		return lstNotice;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if("result".equals(localName)){
			super.setMessage(attributes.getValue("message"));
		}else if("list".equals(localName)){
			lstNotice = new ArrayList<Notice>();
		}else if("notice".equals(localName)){
			notice = new Notice();
			notice.setId(attributes.getValue("id"));
			notice.setNotice(attributes.getValue("notice"));
			notice.setNotice_title(attributes.getValue("notice_title"));
			notice.setNotice_type(attributes.getValue("notice_type"));
			notice.setNotice_type_value(attributes.getValue("notice_type_value"));
			notice.setNotice_date(attributes.getValue("notice_date"));
			
			// A list element must come before any notice element, or lstNotice is still null here.
			lstNotice.add(notice);
		}
	}

}
