package cn.teltaren.yzt.util;

import com.csf.lame4android.utils.FLameUtils;

/**
 * Encodes a recording (16 kHz mono 16-bit PCM, as the recorders write it) to MP3.
 */
public class LameUtil {

	public void convertmp3(String inPath, String mp3Path) {
		new FLameUtils(1, 16000, 24).raw2mp3(inPath, mp3Path);
	}
}
