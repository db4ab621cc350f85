/*
 * Base SAX handler that records the "message" and "credits" attributes of a "result" element. The
 * subclasses reuse its message field through setMessage.
 */
package cn.teltaren.yzt.teacher;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MessageHandler extends DefaultHandler {
	
	private String message="";
	private String credits="0";
	
	

	public void setMessage(String message) {
		this.message = message;
	}
	public String getMessage() {
		return message;
	}
	
	public String getCredits() {
		return credits;
	}
	public void setCredits(String credits) {
		this.credits = credits;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		if ("result".equals(localName)) {
			message = attributes.getValue("message");
			// Attributes.getValue returns null for a missing attribute, so the defaults "" and "0"
			// are replaced by null in that case.
			credits = attributes.getValue("credits");
		}
	}

}
