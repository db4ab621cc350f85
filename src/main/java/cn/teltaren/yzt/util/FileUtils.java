package cn.teltaren.yzt.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files on the SD card: paths are taken below PublicUtils.SDCARD_DIR, unless one already starts
 * with it. A directory path ends with "/".
 */
public class FileUtils {

	private File sdFile(String path) {
		return new File(path.startsWith(PublicUtils.SDCARD_DIR) ? path : PublicUtils.SDCARD_DIR + path);
	}

	/** 创建目录 */
	public File creatSDDir(String dir) {
		File file = sdFile(dir);
		file.mkdirs();
		return file;
	}

	public boolean isFileExist(String fileName, String path) {
		return sdFile(path + fileName).exists();
	}

	/** 把流写入 path 下的 fileName；失败时返回 null */
	public File write2SDFromInput(String path, String fileName, InputStream input) {
		creatSDDir(path);
		File file = sdFile(path + fileName);
		OutputStream output = null;
		try {
			output = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int n;
			while ((n = input.read(buffer)) != -1) {
				output.write(buffer, 0, n);
			}
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (output != null) {
					output.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
