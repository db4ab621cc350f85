/*
 * Parses a banner reply with SAX: "result" gives the message and "list" starts a new list. Each
 * "item" start fills a BannerBean from its attributes, and the item's end adds that bean to the
 * list. Text content is ignored, as all data is read from attributes.
 */
package cn.teltaren.yzt.user;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析轮播图数据的SAX处理器
 * 
 */
public class BannerSaxHandler extends DefaultHandler {
	private String message;
	private BannerBean mBanner;
	private List<BannerBean> bannerList;

	public BannerSaxHandler() {

	}

	/**
	 * 文档开始
	 */
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if (localName == "result") {
			message = attributes.getValue("message");
		} else if (localName == "list") {
			bannerList = new ArrayList<BannerBean>();
		} else if (localName == "item") {
			mBanner = new BannerBean();
			mBanner.setName(attributes.getValue("name"));
			mBanner.setPicpath(attributes.getValue("picpath"));
			mBanner.setPagePath(attributes.getValue("pagepath"));
			mBanner.setParam(attributes.getValue("param"));
		} 
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (localName == "item") {
			bannerList.add(mBanner);
		} else if (localName == "list") {
			// At the end of the list, the whole list is also stored on the last parsed bean.
			mBanner.setBannerList(bannerList);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
	}
	
	/**
	 * Null until a "list" element is seen.
	 */
	public List<BannerBean> getbannerList() {
		return bannerList;
	}

	public String getMessage() {
		return message;
	}

}
