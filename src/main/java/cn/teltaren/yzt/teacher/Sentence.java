/*
 * Serializable holder for one sentence record, filled by SentenceHandler from XML attributes.
 * Every value is kept as the raw attribute string, with no parsing or conversion.
 */
package cn.teltaren.yzt.teacher;

import java.io.Serializable;

public class Sentence implements Serializable{
	/**
	 * A fixed version id keeps serialized Sentence objects readable across builds as long as it
	 * stays unchanged.
	 */
	private static final long serialVersionUID = 102L;
	/**
	 * Holds the "content_id" attribute.
	 */
	private String id;
	private String subject_id;
	private String courser_type;
	private String conversation;
	private String author;
	/**
	 * Holds the "content_index" attribute, kept as a string.
	 */
	private String orderid;
	private String audiourl;
	private String time;

	
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getConversation() {
		return conversation;
	}
	public void setConversation(String conversation) {
		this.conversation = conversation;
	}
	public String getAudiourl() {
		return audiourl;
	}
	public void setAudiourl(String audiourl) {
		this.audiourl = audiourl;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getOrderid() {
		return orderid;
	}
	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}
	public String getSubject_id() {
		return subject_id;
	}
	public void setSubject_id(String sebject_id) {
		this.subject_id = sebject_id;
	}
	public String getCourser_type() {
		return courser_type;
	}
	public void setCourser_type(String courser_type) {
		this.courser_type = courser_type;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	
}
