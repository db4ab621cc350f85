/*
 * Records 16 kHz mono 16-bit microphone audio on a background thread into a .raw file, then
 * rewrites it as an 8-bit mono WAV file beside it. startRecordAndFile creates the AudioRecord when
 * needed, starts it and hands the file names to an AudioRecordThread. That thread writes samples
 * to disk until stopAudioRecord clears isRecord and releases the recorder, and then it builds the
 * WAV. The read loop and stopAudioRecord both lock on this instance, so the recorder is not
 * released in the middle of a read.
 */
package cn.teltaren.yzt.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 智儿在线_语音录制与pcm转换成wav
 * 
 * 
 */
public class MiniAudioRecorder {
	private int bufferSizeInBytes = 0;
	/**
	 * Set only after startRecording and cleared by stopAudioRecord; the writer thread polls it to
	 * know when to finish the raw file.
	 */
	private volatile boolean isRecord = false;
	private static MiniAudioRecorder mInstance = null;
	private volatile AudioRecord audioRecord;
	private int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
	public static final int AUDIO_INPUT = MediaRecorder.AudioSource.MIC;
	public static final int AUDIO_SAMPLE_RATE = 16000;

	/**
	 * Builds the shared recorder the first time it is asked for; synchronized so two threads
	 * cannot each create one.
	 */
	public static synchronized MiniAudioRecorder getInstance() {
		if (mInstance == null) {
			mInstance = new MiniAudioRecorder();
		}
		return mInstance;
	}

	/**
	 * 开始录音机
	 * 
	 * @param fileName
	 *            录音文件路径，去掉后缀后用于生成 .raw 和 .wav 文件
	 * @param recordTime
	 *            未使用
	 * 
	 * 
	 * @return 0已在录音中 or 1启动录音成功
	 */
	public int startRecordAndFile(String fileName, int recordTime) {
		if (isRecord == false) {
			/*
			 * 制取名称 路径 和地址 路径
			 */
			String mp3File = fileName.substring(0, fileName.lastIndexOf("."));
			String pWavFile = mp3File + ".wav";
			String endFile = mp3File + ".mp3";
			String tempFile = mp3File + ".raw";

			// 启动音频录制
			if (audioRecord == null) {
				// stopAudioRecord releases the recorder and sets it to null, so each session after
				// a stop needs a new one.
				creatAudioRecord();
			}

			audioRecord.startRecording();
			isRecord = true;
			// 将录音文件翻译成指定的文件
			AudioRecordThread audioRecordThread = new AudioRecordThread();
			audioRecordThread.pWavFile = pWavFile;
			audioRecordThread.pMp3File = endFile;
			audioRecordThread.pRawFile = tempFile;

			new Thread(audioRecordThread).start();

			// 启动录音成功
			return 1;
		} else {
			// 已在录音中
			return 0;
		}
	};

	/**
	 * 音频录制：写出pcm文件后转换为wav文件
	 */
	class AudioRecordThread implements Runnable {

		String pRawFile = "";
		String pWavFile = "";
		String pMp3File = "";

		@Override
		public void run() {
			// 将录音转换为pcm文件
			writeDateTOFile(pRawFile);
			// 将pcm文件保存为wav文件
			copyWaveFile(pRawFile, pWavFile);
		}

	}

	/**
	 * 创建音频录制
	 */
	private void creatAudioRecord() {
		// 获得缓冲区字节大小
		bufferSizeInBytes = AudioRecord.getMinBufferSize(AUDIO_SAMPLE_RATE,
				channelConfig, audioFormat);
		// 创建AudioRecord对象
		audioRecord = new AudioRecord(AUDIO_INPUT, AUDIO_SAMPLE_RATE,
				channelConfig, audioFormat, bufferSizeInBytes);
	}

	/**
	 * 停止音频录制
	 */
	public void stopAudioRecord() {
		synchronized (this) {
			if (null != audioRecord) {
				// The flag is cleared before the release, so the writer thread, which checks it
				// under the same lock, leaves its loop and never reads from a released recorder.
				isRecord = false;
				audioRecord.stop();
				audioRecord.release();
				audioRecord = null;
			}
		}
	}

	/**
	 * 将录音文件写出并转换,原始的录音文件(刚录下的)
	 * 
	 * @param rawFilename
	 */
	private void writeDateTOFile(String rawFilename) {
		// new一个byte数组用来存一些字节数据，大小为缓冲区大小
		byte[] audiodata = new byte[bufferSizeInBytes];
		DataOutputStream fos = null;
		int readsize = 0;
		AudioRecord record = audioRecord;
		File file = new File(rawFilename);
		try {
			fos = new DataOutputStream(new BufferedOutputStream(
					new FileOutputStream(file)));
			while (isRecord) {
				synchronized (this) {
					// Ends when recording stops or a newer recorder has replaced this one; the lock
					// keeps the recorder from being released during a read.
					if (!isRecord || record == null || record != audioRecord) {
						break;
					}
					// read returns the number of bytes read, or a negative code, in which case the
					// loop below writes nothing.
					readsize = record.read(audiodata, 0, bufferSizeInBytes);
				}
				// Each pair of bytes forms one 16-bit sample; writeShort stores it big-endian,
				// which matches readShort in copyWaveFile.
				for (int i = 0; i < readsize; i += 2) {
					try {
						fos.writeShort(PublicUtils.byteToShort(audiodata[i],
								audiodata[i + 1]));
					} catch (IOException e) {
						throw e;
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null)
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}

	/**
	 * 这里的.raw后缀文件是声音文件,不能直接播放我们将
	 * pcm文件保存并添加wav文件头为wav文件,它可以被音乐播放器播放。
	 * 
	 * @param in
	 * @param out
	 */
	private void copyWaveFile(String in, String out) {
		File pcmfile = new File(in);
		if (pcmfile.exists()) {
			// 转换
			final int audioLength = 16000;
			FileOutputStream outFile = null;
			long totalAudioLen = 0;
			long totalDataLen = totalAudioLen + 36;
			long longSampleRate = audioLength;
			int channels = 1;
			long byteRate = audioLength;
			try {
				// Each 16-bit sample becomes one output byte, so the sample count is also the data
				// size. A 32000-byte raw file yields 16000 samples, which is one second at the
				// 16000 bytes per second written in the header.
				int inDataLen = (int) (pcmfile.length() / 2);
				short[] data = new short[inDataLen];

				byte[] Bytedata = new byte[inDataLen];

				InputStream is = new FileInputStream(pcmfile);

				BufferedInputStream bis = new BufferedInputStream(is);
				DataInputStream dis = new DataInputStream(bis);

				outFile = new FileOutputStream(out);
				totalAudioLen = inDataLen;
				totalDataLen = totalAudioLen + 36;
				// Exact sizes can go in the header because the raw file is complete by now; 36 is
				// the rest of the 44-byte header after the 8-byte RIFF preamble.
				WriteWaveFileHeader(outFile, totalAudioLen, totalDataLen,
						longSampleRate, channels, byteRate);
				int i = 0;
				// 16位采样取高8位，转为8位无符号采样
				while (dis.available() > 0) {
					data[i] = dis.readShort();
					if (data[i] > 32768) {
						Bytedata[i] = (byte) (128 - ((255 - data[i]) >> 8));

					} else {
						// Keeps the high byte and shifts it by 128 into unsigned 8-bit form:
						// sample 4660 (0x1234) gives 18 + 128 = 146, and -256 gives -1 + 128 =
						// 127.
						Bytedata[i] = (byte) ((data[i] >> 8) + 128);
					}
					i++;
				}
				outFile.write(Bytedata);
				dis.close();
				outFile.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 这里提供一个wav文件头的byte数组供添加文件头使用 注意一下这个字节数组顺序,高地自己把位
	 * 
	 * @param out
	 * @param totalAudioLen
	 * @param totalDataLen
	 * @param longSampleRate
	 * @param channels
	 * @param byteRate
	 * @throws IOException
	 */
	private void WriteWaveFileHeader(FileOutputStream out, long totalAudioLen,
			long totalDataLen, long longSampleRate, int channels, long byteRate)
			throws IOException {

		// Builds a 44-byte RIFF header with multi-byte fields in little-endian order: a 16-byte
		// fmt chunk, format 1 (PCM), the channel count, sample rate and byte rate, block align 1
		// and 8 bits per sample, then the data size.
		byte[] header = { 'R', 'I', 'F', 'F', (byte) (totalDataLen & 0xff),
				(byte) ((totalDataLen >> 8) & 0xff),
				(byte) ((totalDataLen >> 16) & 0xff),
				(byte) ((totalDataLen >> 24) & 0xff), 'W', 'A', 'V', 'E',
				'f', 'm', 't', ' ', 16, 0, 0, 0, 1, 0, (byte) channels, 0,
				(byte) (longSampleRate & 0xff),
				(byte) ((longSampleRate >> 8) & 0xff),
				(byte) ((longSampleRate >> 16) & 0xff),
				(byte) ((longSampleRate >> 24) & 0xff),
				(byte) (byteRate & 0xff), (byte) ((byteRate >> 8) & 0xff),
				(byte) ((byteRate >> 16) & 0xff),
				(byte) ((byteRate >> 24) & 0xff), (byte) (1 * 8 / 8), 0, 8, 0,
				'd', 'a', 't', 'a', (byte) (totalAudioLen & 0xff),
				(byte) ((totalAudioLen >> 8) & 0xff),
				(byte) ((totalAudioLen >> 16) & 0xff),
				(byte) ((totalAudioLen >> 24) & 0xff) };
		out.write(header, 0, 44);
	}
}
