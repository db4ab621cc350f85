/*
 * Serializable holder for one ranking row: grade, child name, contact id, rank and top score, all
 * kept as strings with no parsing or checks.
 */
package cn.teltaren.yzt.homework;

import java.io.Serializable;

public class KingWordRank implements Serializable {
	/**
	 * Same value as DaysWord; changing it breaks reading instances serialized with the old value.
	 */
	private static final long serialVersionUID = 103L;
	private String gradeId;
	private String childName;
	private String contactsId;
	private String ranking;
	private String topScore;
	public String getGradeId() {
		return gradeId;
	}
	public void setGradeId(String gradeId) {
		this.gradeId = gradeId;
	}
	public String getChildName() {
		return childName;
	}
	public void setChildName(String childName) {
		this.childName = childName;
	}
	public String getContactsId() {
		return contactsId;
	}
	public void setContactsId(String contactsId) {
		this.contactsId = contactsId;
	}
	public String getRanking() {
		return ranking;
	}
	public void setRanking(String ranking) {
		this.ranking = ranking;
	}
	public String getTopScore() {
		return topScore;
	}
	public void setTopScore(String topScore) {
		this.topScore = topScore;
	}
	
	
}
