/*
 * Fetches data over HTTP. download reads a URL's body as text. downFile saves a URL's body to a
 * file through FileUtils, skipping the request when the file already exists. getInputStreamFromUrl
 * opens the body stream and sends the cookie kept in HttpTool.cookies. The url field is
 * overwritten by every call, so it only ever holds the most recent URL.
 */
package cn.teltaren.yzt.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpDownloader {
	private URL url = null;

	/**
	 * 根据URL下载文字
	 * 
	 * @param urlStr
	 * @return
	 */
	public String download(String urlStr) {

		// readLine strips line terminators and nothing is added back, so a body "a\nb" comes back
		// as "ab".
		StringBuffer sb = new StringBuffer();
		String line = null;
		BufferedReader buffer = null;
		try {
			url = new URL(urlStr);
			HttpURLConnection urlConn = (HttpURLConnection) url
					.openConnection();
			buffer = new BufferedReader(new InputStreamReader(
					urlConn.getInputStream()));
			while ((line = buffer.readLine()) != null) {
				sb.append(line);
			}
		} catch (Exception e) {
			// On any failure the text read so far is still returned, which may be an empty string.
			e.printStackTrace();
		} finally {
			try {
				buffer.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * Returns 0 when the file was downloaded and written. Returns 1 when the file already existed,
	 * in which case no request is made. Returns -1 when writing returned null or any step threw.
	 */
	public int downFile(String urlStr, String path, String fileName) {
		FileUtils fileUtils = new FileUtils();
		int reslut = 0;
		InputStream input = null;
		try {
			// isFileExist takes the file name first, while write2SDFromInput takes the path first.
			if (fileUtils.isFileExist(fileName, path)) {
				reslut = 1;
			} else {
				input = getInputStreamFromUrl(urlStr);
				File resultFile = fileUtils.write2SDFromInput(path, fileName,
						input);
				if (resultFile == null) {
					reslut = -1;
				}
			}
		} catch (Exception e) {
			reslut = -1;
			e.printStackTrace();
		} finally {
			try {
				// input stays null when the file already existed. Otherwise it is closed here,
				// whether writing succeeded or threw.
				if (input != null) {
					input.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return reslut;
	}

	/**
	 * The caller owns the returned stream and must close it, as downFile does. The connection
	 * itself is not disconnected here.
	 */
	public InputStream getInputStreamFromUrl(String urlStr)
			throws MalformedURLException, IOException {
		InputStream inputStream = null;
		url = new URL(urlStr);
		HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();

		// 设置cookie
		if (!HttpTool.cookies.equals("")) {
			urlConn.setRequestProperty("Cookie", HttpTool.cookies);
		}

		inputStream = urlConn.getInputStream();
		return inputStream;
	}
}
