/*
 * Builds an ItemBean list from the reply as elements open. result gives the message, list starts a
 * new list, and each item adds one bean holding the class name, name and phone. All other elements
 * and any text content are ignored.
 */
package cn.teltaren.yzt.user;

import cn.teltaren.yzt.teacher.MessageHandler;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 找回帐号（findmobile）的解析器：按孩子姓名查到的家长。回复格式：
 * {@code <result message="1"><list><item classname="班级" name="姓名" phone="手机号"/>...</list></result>}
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
			// A repeated list element starts the list over and drops the earlier items.
			itemBeanList = new ArrayList<ItemBean>();
		} else if ("item".equals(localName)) {
			ItemBean item = new ItemBean();
			item.setClassname(attributes.getValue("classname"));
			item.setName(attributes.getValue("name"));
			item.setPhone(attributes.getValue("phone"));
			itemBeanList.add(item);
		}
	}
}
