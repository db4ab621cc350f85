/*
 * SAX handler that records the result element's message through the parent class and turns each
 * item element's name, level, mp3path, score and date attributes into a TopExerciseBean.
 */
package cn.teltaren.yzt.extra;

import cn.teltaren.yzt.teacher.MessageHandler;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TopExerciseHandler extends MessageHandler {
	private List<TopExerciseBean> lstTopExercise;// 记录集合
	private TopExerciseBean topExercise;

	/**
	 * Stays null when no list element was parsed.
	 */
	public List<TopExerciseBean> getTopExercise() {
		return lstTopExercise;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("result".equals(localName)) {
			super.setMessage(attributes.getValue("message"));
		}
		if (localName.equals("list")) {
			// Each list element starts a fresh list, dropping earlier items, and item elements
			// must follow a list start so the list exists.
			lstTopExercise = new ArrayList<TopExerciseBean>();
		}
		if (localName.equals("item")) {
			topExercise = new TopExerciseBean();
			topExercise.setName(attributes.getValue("name"));
			topExercise.setLevel(attributes.getValue("level"));
			topExercise.setMp3path(attributes.getValue("mp3path"));
			topExercise.setScore(attributes.getValue("score"));
			topExercise.setDate(attributes.getValue("date"));
			lstTopExercise.add(topExercise);
		}
	}

}
