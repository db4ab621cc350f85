/*
 * Holds one daily-vocabulary entry as plain strings: the word with its Chinese gloss, a picture
 * URL, an example sentence with its Chinese translation, US and UK pronunciation audio URLs,
 * example-sentence audio, and two time values. It is Serializable, so it can be passed or stored
 * as a whole; nothing is parsed or checked, and each getter returns exactly what the matching
 * setter stored.
 */
package cn.teltaren.yzt.homework;

import java.io.Serializable;

public class DaysWord implements Serializable {
	/**
	 * Java serialization compares this value on read, so changing it makes previously serialized
	 * instances fail to deserialize.
	 */
	private static final long serialVersionUID = 103L;
	/**
	 * Kept as text, like the time below, so any formatting or parsing happens in the caller.
	 */
	private String exampleTime;
	private String wordTime;
	private String id;
	/** 词语 */
	private String word;
	/** 词语中文解释 */
	private String wordCn;
	private String picurl;
	private String exampleCn;
	private String example;
	/**
	 * The underscore suffixes name the US and UK recordings; the accessors keep the same spelling.
	 */
	private String audiourl_usa;
	private String audiourl_uk;
	private String exampleAudiourl;
	public String getExampleTime() {
		return exampleTime;
	}
	public void setExampleTime(String exampleTime) {
		this.exampleTime = exampleTime;
	}
	public String getWordTime() {
		return wordTime;
	}
	public void setWordTime(String wordTime) {
		this.wordTime = wordTime;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getWord() {
		return word;
	}
	public void setWord(String word) {
		this.word = word;
	}
	public String getWordCn() {
		return wordCn;
	}
	public void setWordCn(String wordCn) {
		this.wordCn = wordCn;
	}
	public String getPicurl() {
		return picurl;
	}
	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}
	public String getExample() {
		return example;
	}
	public void setExample(String example) {
		this.example = example;
	}
	public String getExampleCn() {
		return exampleCn;
	}
	public void setExampleCn(String exampleCn) {
		this.exampleCn = exampleCn;
	}
	public String getAudiourl_usa() {
		return audiourl_usa;
	}
	public void setAudiourl_usa(String audiourl_usa) {
		this.audiourl_usa = audiourl_usa;
	}
	public String getAudiourl_uk() {
		return audiourl_uk;
	}
	public void setAudiourl_uk(String audiourl_uk) {
		this.audiourl_uk = audiourl_uk;
	}
	public String getExampleAudiourl() {
		return exampleAudiourl;
	}
	public void setExampleAudiourl(String exampleAudiourl) {
		this.exampleAudiourl = exampleAudiourl;
	}
	
	
}
