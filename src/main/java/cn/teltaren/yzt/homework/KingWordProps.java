package cn.teltaren.yzt.homework;

import java.io.Serializable;

/**
 * The Word King props the child still holds: pass (skip a question), addTime (+10 s) and finish
 * (auto-correct), each a count as text.
 */
public class KingWordProps implements Serializable {
	private static final long serialVersionUID = 103L;
	private String pass;
	private String addTime;
	private String finish;
	private String chances;
	public String getPass() {
		return pass;
	}
	public void setPass(String pass) {
		this.pass = pass;
	}
	public String getAddTime() {
		return addTime;
	}
	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}
	public String getFinish() {
		return finish;
	}
	public void setFinish(String finish) {
		this.finish = finish;
	}
	public void setChances(String chances) {
		this.chances = chances;
	}
}
