// A stand-in for lame4android's FLameUtils: it encodes a recording to MP3 through jump3r (a Java port
// of LAME). A raw 16-bit PCM input is first given a WAV header, since jump3r reads WAV.
package com.csf.lame4android.utils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FLameUtils {
	private final int channels, sampleRate, bitrate;

	public FLameUtils(int channels, int sampleRate, int bitrate) {
		this.channels = channels;
		this.sampleRate = sampleRate;
		this.bitrate = bitrate;
	}

	/** Writes mp3Path from rawPath (raw PCM or WAV); false when that fails. */
	public boolean raw2mp3(String rawPath, String mp3Path) {
		File wav = null;
		try {
			String in = rawPath;
			if (!isWav(rawPath)) {
				wav = File.createTempFile("lame", ".wav");
				writeWav(new File(rawPath), wav);
				in = wav.getPath();
			}
			return new de.sciss.jump3r.Main().run(new String[] { "--silent", "-m", channels == 1 ? "m" : "j",
					"-b", String.valueOf(bitrate), in, mp3Path }) == 0 && new File(mp3Path).length() > 0;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (wav != null) {
				wav.delete();
			}
		}
	}

	private static boolean isWav(String path) throws IOException {
		byte[] head = new byte[4];
		InputStream in = new FileInputStream(path);
		try {
			return in.read(head) == 4 && "RIFF".equals(new String(head, "US-ASCII"));
		} finally {
			in.close();
		}
	}

	private void writeWav(File pcm, File wav) throws IOException {
		int len = (int) pcm.length();
		DataOutputStream out = new DataOutputStream(new FileOutputStream(wav));
		InputStream in = new FileInputStream(pcm);
		try {
			out.writeBytes("RIFF");
			out.writeInt(Integer.reverseBytes(36 + len));
			out.writeBytes("WAVEfmt ");
			out.writeInt(Integer.reverseBytes(16));
			out.writeShort(Short.reverseBytes((short) 1));
			out.writeShort(Short.reverseBytes((short) channels));
			out.writeInt(Integer.reverseBytes(sampleRate));
			out.writeInt(Integer.reverseBytes(sampleRate * channels * 2));
			out.writeShort(Short.reverseBytes((short) (channels * 2)));
			out.writeShort(Short.reverseBytes((short) 16));
			out.writeBytes("data");
			out.writeInt(Integer.reverseBytes(len));
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
