/*
 * SAX handler that copies the attributes of each element with local name result into its fields,
 * to be read through the getters once getHandler has parsed a reply. A later result element
 * overwrites the earlier values.
 */
package cn.teltaren.yzt.util;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the attributes of a plain {@code <result message="..." .../>} reply.
 */
public class ResultSaxHandler extends DefaultHandler {
	/**
	 * Starts as an empty string, so getMessage is non-null when no result element was seen. An
	 * element that lacks the attribute sets it to null, as it does the other fields, which start
	 * as null.
	 */
	private String message = "";
	private String url;
	private String lastversion;
	private String remark;
	private String type;
	private String savepath;
	private String code;
	private String date;
	private String results;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		if ("result".equals(localName)) {
			message = attributes.getValue("message");
			url = attributes.getValue("url");
			lastversion = attributes.getValue("lastversion");
			remark = attributes.getValue("remark");
			type = attributes.getValue("type");
			savepath = attributes.getValue("savepath");
			code = attributes.getValue("code");
			date = attributes.getValue("date");
			results = attributes.getValue("results");
		}
	}

	public String getMessage() {
		return message;
	}

	public String getUrl() {
		return url;
	}

	public String getLastversion() {
		return lastversion;
	}

	public String getRemark() {
		return remark;
	}

	public String getType() {
		return type;
	}

	public String getSavepath() {
		return savepath;
	}

	public String getCode() {
		return code;
	}

	public String getDate() {
		return date;
	}

	public String getResults() {
		return results;
	}
}
