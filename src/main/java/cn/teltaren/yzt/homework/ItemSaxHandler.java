/*
 * A SAX handler that builds its results as elements open. result supplies the message, list starts
 * a fresh list, and each item adds one ItemBean with only its content set.
 */
package cn.teltaren.yzt.homework;

import cn.teltaren.yzt.teacher.MessageHandler;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 作业、成绩提醒（gethomeworkmsg、getscoremsg）的解析器。回复格式：
 * {@code <result message="1"><list><item content="提醒内容"/>...</list></result>}
 */
public class ItemSaxHandler extends MessageHandler {
	private List<ItemBean> itemBeanList;

	/** 没有list节点时为null */
	public List<ItemBean> getItemBeanList() {
		return itemBeanList;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("result".equals(localName)) {
			setMessage(attributes.getValue("message"));
		} else if ("list".equals(localName)) {
			// A second list element replaces the list and drops the items gathered before it.
			itemBeanList = new ArrayList<ItemBean>();
		} else if ("item".equals(localName)) {
			ItemBean item = new ItemBean();
			// mp3path and time are not set here and stay null.
			item.setContent(attributes.getValue("content"));
			itemBeanList.add(item);
		}
	}
}
