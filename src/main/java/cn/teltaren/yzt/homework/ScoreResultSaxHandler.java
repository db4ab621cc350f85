/*
 * Reads one result element. It sets the message and builds a ScoreResultBean from four attributes,
 * passing them along as strings without parsing. Other elements are ignored.
 */
package cn.teltaren.yzt.homework;

import cn.teltaren.yzt.teacher.MessageHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 本月成绩成就（getScoreInfo）及其他只回 message 的请求（savaNoSms）的解析器。回复格式：
 * {@code <result message="1" excellent="2" submit_total="5" homework_total="6" beyond_percent="80%"/>}
 * （excellent、submit_total、homework_total 为整数）。JSON 回复解析不了，getMessage 仍为 ""。
 */
public class ScoreResultSaxHandler extends MessageHandler {
	private ScoreResultBean scoreBean;

	/** 没有result节点时为null */
	public ScoreResultBean getScoreBean() {
		return scoreBean;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("result".equals(localName)) {
			setMessage(attributes.getValue("message"));
			// Attributes.getValue returns null for a missing attribute, and that null is stored as
			// is.
			scoreBean = new ScoreResultBean();
			scoreBean.setExcellent(attributes.getValue("excellent"));
			scoreBean.setSubmit_total(attributes.getValue("submit_total"));
			scoreBean.setHomework_total(attributes.getValue("homework_total"));
			// beyond_percent keeps its percent sign, as in 80%, because the text is stored
			// unchanged.
			scoreBean.setBeyond_percent(attributes.getValue("beyond_percent"));
		}
	}
}
