package cn.teltaren.yzt.util.yzs;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * Builds a scored sentence: the author prefix, then the words joined by single spaces (the tap
 * handlers find the tapped word by splitting on " "), each word coloured by its score: red below
 * 3, the app's mark of a wrong word, else green.
 */
public class SSBuilder {

	public static SpannableString buildString(String author, Word[] words) {
		StringBuilder sb = new StringBuilder(author == null ? "" : author);
		int[] starts = new int[words.length];
		for (int i = 0; i < words.length; i++) {
			if (i > 0) {
				sb.append(' ');
			}
			starts[i] = sb.length();
			sb.append(words[i].getText());
		}
		SpannableString ss = new SpannableString(sb.toString());
		for (int i = 0; i < words.length; i++) {
			int color = words[i].getScore() < 3 ? Color.rgb(0xE0, 0x30, 0x30) : Color.rgb(0x2E, 0x9E, 0x3E);
			ss.setSpan(new ForegroundColorSpan(color), starts[i], starts[i] + words[i].getText().length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ss;
	}

	/** the same for a stored score, from a screen */
	public static SpannableString buildStringScore(Context context, String author, Word[] words) {
		return buildString(author, words);
	}
}
