package cn.teltaren.yzt.util.yzs;

/**
 * One scored word of a read sentence, built from syllables (the app gives each word one).
 * Scores are on the app's 0-10 word scale; a word scores as its weakest syllable.
 */
public class Word {

	private String text = "";
	private int score = Integer.MAX_VALUE;

	public void addSyllable(String text, int score, long start, long end) {
		this.text += text;
		this.score = Math.min(this.score, score);
	}

	/** as above; the flag that the score history passes changes nothing shown */
	public void addSyllable(String text, int score, long start, long end, boolean flag) {
		addSyllable(text, score, start, end);
	}

	public String getText() {
		return text;
	}

	public int getScore() {
		return score;
	}
}
