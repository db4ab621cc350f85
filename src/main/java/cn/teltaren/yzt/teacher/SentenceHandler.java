/*
 * Parses a sentence list XML response with SAX. A "subjectlist" element starts a new list, and
 * each "sentence" element becomes a Sentence appended to it. A "sentence" arriving before any
 * "subjectlist" dereferences null.
 */
package cn.teltaren.yzt.teacher;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SentenceHandler extends MessageHandler {

	private List<Sentence> lstSentence;
	
	private Sentence sentence;
	
	

	/**
	 * Null if no "subjectlist" element was parsed; a second "subjectlist" replaces the earlier
	 * list.
	 */
	public List<Sentence> getLstSentence() {
		return lstSentence;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		// Only the message is stored here, because this override replaces the base startElement,
		// which also reads credits.
		if ("result".equals(localName)) {
			super.setMessage(attributes.getValue("message"));
		} else if ("subjectlist".equals(localName)) {
			//homework
			lstSentence = new ArrayList<Sentence>();
		} else if ("sentence".equals(localName)) {
			//homework
			sentence = new Sentence();
			sentence.setId(attributes.getValue("content_id"));
			sentence.setSubject_id(attributes.getValue("subject_id"));
			sentence.setConversation(attributes.getValue("content_conversation"));
			sentence.setAuthor(attributes.getValue("content_author"));
			sentence.setAudiourl(attributes.getValue("content_audiourl"));
			sentence.setOrderid(attributes.getValue("content_index"));
			sentence.setCourser_type(attributes.getValue("subject_course_type"));
			sentence.setTime(attributes.getValue("time"));
			lstSentence.add(sentence);
		}
	}
	
}
