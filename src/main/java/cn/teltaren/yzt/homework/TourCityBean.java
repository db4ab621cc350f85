/*
 * Serializable holder for one city: its names, id, info, picture URL, sport and area ids, status
 * strings, and lists of conversation lines and words. It only stores values, with no checks or
 * conversion, so numeric-looking fields stay strings.
 */
package cn.teltaren.yzt.homework;

import java.io.Serializable;
import java.util.List;

public class TourCityBean implements Serializable{
	
	/**
	 * Fixed so that serialized instances stay readable after the class changes; altering it breaks
	 * reading back stored objects.
	 */
	private static final long serialVersionUID = 104L;
	private String cityName;
	private String cityId;
	private String info;
	private String picurl;
	private String sport_id;
	private String area_id;
	/**
	 * The capitalised field name lets setOnTop assign it without "this".
	 */
	private String OnTop;
	private String num;
	private String studyStatus ;
	
	
	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	private String cityNameEn;
	
	public String getCityNameEn() {
		return cityNameEn;
	}
	
	public void setCityNameEn(String cityNameEn) {
		this.cityNameEn = cityNameEn;
	}
	
	
	/**
	 * Unlike the lists in TourSpotBean, these start as null until a setter runs.
	 */
	private List<String> conversation;
	private List<String> word;
	
	public String getCityId() {
		return cityId;
	}
	public void setCityId(String cityId) {
		this.cityId = cityId;
	}
	public List<String> getConversation() {
		return conversation;
	}
	public void setConversation(List<String> conversation) {
		this.conversation = conversation;
	}
	public List<String> getWord() {
		return word;
	}
	public void setWord(List<String> word) {
		this.word = word;
	}
	public String getCityName() {
		return cityName;
	}
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
	public String getOnTop() {
		return OnTop;
	}
	public void setOnTop(String onTop) {
		OnTop = onTop;
	}
	public String getInfo() {
		return info;
	}
	public void setInfo(String info) {
		this.info = info;
	}
	public String getSport_id() {
		return sport_id;
	}
	public void setSport_id(String sport_id) {
		this.sport_id = sport_id;
	}
	public String getPicurl() {
		return picurl;
	}
	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}
	
	public String getArea_id() {
		return area_id;
	}
	public void setArea_id(String area_id) {
		this.area_id = area_id;
	}

	public String getStudyStatus() {
		return studyStatus;
	}

	public void setStudyStatus(String studyStatus) {
		this.studyStatus = studyStatus;
	}

	
	
}
