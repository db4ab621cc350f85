/*
 * Holds one homework item or notice line as three strings. time is kept as text, so callers parse
 * it before doing arithmetic on the duration.
 */
package cn.teltaren.yzt.homework;

import java.io.Serializable;

/**
 * 作业的一题：内容、音频及其时长（毫秒）；通知的内容
 */
public class ItemBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String content;
	private String mp3path;
	private String time;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getMp3path() {
		return mp3path;
	}

	public void setMp3path(String mp3path) {
		this.mp3path = mp3path;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
