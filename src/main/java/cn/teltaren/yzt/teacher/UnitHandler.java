/*
 * Parses a unit list reply with SAX: a "list" start creates the list, and each "unit" start adds a
 * Unit filled from its attributes. A "result" start passes its message to the MessageHandler
 * parent. "unit" elements must follow the "list" start, since they are added to the list it
 * creates.
 */
package cn.teltaren.yzt.teacher;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class UnitHandler extends MessageHandler {
	private Unit unit;
	private List<Unit> lstUnit;
	
	
	/**
	 * Null if the reply had no "list" element.
	 */
	public List<Unit> getLstUnit() {
		return this.lstUnit;
	}
	
	/**
	 * 元素开始
	 */
	@Override 
	public void startElement(String uri,String localName,String qName,Attributes attributes) throws SAXException{
		if(localName=="result"){
			super.setMessage(attributes.getValue("message"));
		}else if(localName=="unit"){
			unit=new Unit();
			unit.setUnit_id(attributes.getValue("unit_id"));
			unit.setUnit_num(attributes.getValue("unit_num"));
			unit.setUnit_title(attributes.getValue("unit_title"));
			unit.setGrade_level(attributes.getValue("grade_level"));
			unit.setModule(attributes.getValue("module"));
			unit.setUnit_publisher_id(attributes.getValue("unit_publisher_id"));
			this.lstUnit.add(unit);
		}else if(localName=="list"){
			this.lstUnit=new ArrayList<Unit>();
		}
	}

}
