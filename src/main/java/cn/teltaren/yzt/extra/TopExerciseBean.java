/*
 * Carries one ranking row as five string fields, each set one at a time. Score, level and date
 * stay text, so any numeric or date handling is left to whoever reads them.
 */
package cn.teltaren.yzt.extra;

import java.io.Serializable;

/**
 * 练习排行的一项
 */
public class TopExerciseBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String level;
	private String mp3path;
	private String score;
	private String date;

	public void setName(String name) {
		this.name = name;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public void setMp3path(String mp3path) {
		this.mp3path = mp3path;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
