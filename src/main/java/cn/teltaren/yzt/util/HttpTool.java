/*
 * Makes HTTP requests through HttpURLConnection and shares one session cookie across the whole
 * process. postData URL-encodes a parameter map, then does one of three things by type: a GET with
 * a query string, a form POST, or a bitmap download. It returns the response text, a Bitmap, or a
 * fixed XML error string with message="500". Each request sends the static cookies value and saves
 * the name=value part of any Set-Cookie header back into it, so later requests reuse the session.
 * uploadFile posts form fields plus one file as multipart/form-data and reads a status and save
 * path from the XML reply.
 */
package cn.teltaren.yzt.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class HttpTool {
	/**
	 * Holds the last decoded image. Because it is an instance field, calls on the same HttpTool
	 * instance overwrite each other's value.
	 */
	private Bitmap mBitmap = null;
	/** post请求 */
	public static final int POST_DATA = 3;
	/** get请求 */
	public static final int GET_DATA = 2;
	/** 下载图片 */
	public static final int BITMAP_DATA = 4;

	/** 默认超时时间 */
	public static final int TIMTOUT = 30000;
	/** 用于保存COOKI值 */
	public static String cookies = "";

	/**
	 * params must be non-null and mutable, because a value is put into it before any null check.
	 * encod is the charset name passed to URLEncoder. A type other than GET_DATA, POST_DATA or
	 * BITMAP_DATA returns a plain new Object().
	 */
	public Object postData(Map<String, String> params, String encod,
			String httpUrl, int type) {

		long time = System.currentTimeMillis();
		Object result = null;
		HttpURLConnection urlConn = null;
		StringBuilder parambuilder = new StringBuilder("");

		// Adds the current time as "rand", so every request carries a changing parameter. The
		// caller's map is modified as well.
		params.put("rand", System.currentTimeMillis() + "");

		String action = params.get("action");
		if (params != null) {
			try {
				if (!params.isEmpty()) {

					// Builds key=value& for each entry; only values are encoded, not keys. The
					// trailing & is then dropped, so {a: "x y", b: "1"} in UTF-8 gives "a=x+y&b=1"
					// (entry order follows the map).
					Set<Entry<String, String>> pEntry = params.entrySet();
					Iterator<Entry<String, String>> iter = pEntry.iterator();
					while (iter.hasNext()) {
						@SuppressWarnings("rawtypes")
						Map.Entry localEntry = (Map.Entry) iter.next();
						parambuilder.append((String) localEntry.getKey())
								.append("=")
								.append(URLEncoder.encode(
										(String) localEntry.getValue(), encod))
								.append("&");
					}
					// 去掉末尾多余的&符号
					parambuilder.deleteCharAt(parambuilder.length() - 1);
				}
			} catch (Exception e) {
				// An encoding failure leaves whatever pairs were built before it, possibly with a
				// trailing &.
				e.printStackTrace();
			}
		}

		// Every failure path returns this fixed string. The checkServerUrl handling at the end
		// detects failure by its message="500" attribute.
		String connError = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><result message=\"500\" ></result>";

		result = new Object();
		if (type == GET_DATA) {
			URL url = null;
			try {

				if ("".equals(parambuilder.toString())) {
					url = new URL(httpUrl);
				} else {
					url = new URL(httpUrl + "?" + parambuilder.toString());
				}

			} catch (MalformedURLException e) {
				// A malformed URL leaves url null. The openConnection call below then throws, and
				// the catch returns connError.
				e.printStackTrace();
			}

			try {

				urlConn = (HttpURLConnection) url.openConnection();
				urlConn.setDoInput(true);
				urlConn.setDoOutput(false);
				urlConn.setConnectTimeout(TIMTOUT);
				urlConn.setReadTimeout(TIMTOUT);

				// 设置cookie
				if (!cookies.equals("")) {
					urlConn.setRequestProperty("Cookie", cookies);
				}
				urlConn.connect();
				InputStream input = urlConn.getInputStream();
				InputStreamReader inputReader = new InputStreamReader(input);
				BufferedReader reader = new BufferedReader(inputReader);
				StringBuffer sb = new StringBuffer();
				String inputLine = null;
				while ((inputLine = reader.readLine()) != null) {
					// Each line is followed by "\n", so this text keeps line breaks, unlike
					// HttpDownloader.download.
					sb.append(inputLine).append("\n");
				}
				reader.close();
				inputReader.close();
				input.close();

				// 处理headers
				String header = null;
				if (urlConn != null) {
					// Header keys are read from index 1 because index 0 is the status line, whose
					// key is null. The loop stops at the first null key.
					int k = 1;
					while ((header = urlConn.getHeaderFieldKey(k)) != null) {
						// 获取COOKIE值
						if (header.equalsIgnoreCase("set-cookie")) {
							// getHeaderField returns the last value for the name. Splitting on ";"
							// keeps only the cookie pair, so "JSESSIONID=abc; Path=/" is stored as
							// "JSESSIONID=abc".
							cookies = urlConn.getHeaderField(header);
							cookies = cookies.split(";")[0];
						}
						k++;
					}
				}

				urlConn.disconnect();
				result = sb.toString();
			} catch (Exception e) {
				if (urlConn != null)
					urlConn.disconnect();
				// Any exception here, including a null url, turns the result into connError.
				result = connError;
			}
		} else if (type == POST_DATA) {
			URL url = null;
			try {
				url = new URL(httpUrl);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}

			try {

				urlConn = (HttpURLConnection) url.openConnection();
				// The body is the same encoded parameter string used for GET. Redirects are not
				// followed, so the body of a 3xx response is read as the result.
				urlConn.setRequestMethod("POST");
				urlConn.setDoInput(true);
				urlConn.setDoOutput(true);
				urlConn.setUseCaches(false);
				urlConn.setInstanceFollowRedirects(false);
				urlConn.setConnectTimeout(TIMTOUT);
				urlConn.setReadTimeout(TIMTOUT);

				// 设置cookie
				if (!cookies.equals("")) {
					urlConn.setRequestProperty("Cookie", cookies);
				}
				urlConn.connect();
				OutputStream out = urlConn.getOutputStream();
				DataOutputStream data = new DataOutputStream(out);
				// writeBytes keeps only the low byte of each char. The URL-encoded string is
				// ASCII, so no data is lost.
				data.writeBytes(parambuilder.toString());
				data.flush();
				data.close();

				out.close();

				InputStream input = null;
				int resCode = urlConn.getResponseCode();
				// A non-200 response reads the error stream, so server error pages come back as
				// ordinary text. If that stream is null, the reader throws and connError is
				// returned.
				if (resCode != urlConn.HTTP_OK) {
					input = urlConn.getErrorStream();
				} else {
					input = urlConn.getInputStream();
				}

				InputStreamReader inputReader = new InputStreamReader(input);
				BufferedReader reader = new BufferedReader(inputReader);
				StringBuffer sb = new StringBuffer();
				String inputLine = null;
				while ((inputLine = reader.readLine()) != null) {
					sb.append(inputLine).append("\n");
				}
				reader.close();
				inputReader.close();
				input.close();

				// 处理headers
				String header = null;
				if (urlConn != null) {
					int k = 1;
					while ((header = urlConn.getHeaderFieldKey(k)) != null) {
						// 获取COOKIE值
						if (header.equalsIgnoreCase("set-cookie")) {
							cookies = urlConn.getHeaderField(header);
							cookies = cookies.split(";")[0];
						}
						k++;
					}
				}

				urlConn.disconnect();
				result = sb.toString();
				// An empty response body is also treated as a failure.
				if (result.toString().equals("")) {
					result = connError;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("http", e.toString());
				if (urlConn != null)
					urlConn.disconnect();
				result = connError;
			}
		} else if (type == BITMAP_DATA) {
			URL url = null;
			try {
				url = new URL(httpUrl);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			try {
				urlConn = (HttpURLConnection) url.openConnection();
				urlConn.setConnectTimeout(TIMTOUT);
				urlConn.setReadTimeout(TIMTOUT);

				// 设置cookie
				if (!cookies.equals("")) {
					urlConn.setRequestProperty("Cookie", cookies);
				}
				urlConn.connect();

				// decodeStream returns null for data it cannot decode. The result then stays the
				// plain Object rather than connError.
				mBitmap = BitmapFactory.decodeStream(urlConn.getInputStream());
				if (mBitmap != null) {
					result = mBitmap;
				}

				// 处理headers
				String header = null;
				if (urlConn != null) {
					int k = 1;
					while ((header = urlConn.getHeaderFieldKey(k)) != null) {
						// 获取COOKIE值
						if (header.equalsIgnoreCase("set-cookie")) {
							cookies = urlConn.getHeaderField(header);
							cookies = cookies.split(";")[0];
						}
						k++;
					}
				}

				urlConn.disconnect();
			} catch (Exception e) {
				if (urlConn != null)
					urlConn.disconnect();
				result = connError;
			}
		}
		time = System.currentTimeMillis() - time;
		
		Log.i("HTTP", "消耗时间：" + time + "ms");

		// A request whose encoded parameters contain "checkServerUrl" turns the result into a
		// timing probe. It gets "999999" on failure; otherwise it gets the elapsed milliseconds as
		// text, for example "120".
		if (parambuilder.toString().contains("checkServerUrl")) {
			if (result.toString().contains("message=\"500\"")) {
				result = "999999";
			} else {
				result = time + "";
			}
		}

		return result;
	}

	/**
	 * Returns "0" by default. When the reply's message is "1", it returns the save path from the
	 * reply. On an exception it returns "mobile|" followed by the exception text with quotes and
	 * newlines removed.
	 */
	public String uploadFile(Map<String, String> params, String actionUrl,
			String uploadFile) {
		String result = "0";
		String resp = "";
		HttpURLConnection httpURLConnection = null;
		DataOutputStream dos = null;
		FileInputStream fis = null;
		try {
			String end = "\r\n";
			String twoHyphens = "--";
			// Each part starts with "--" + boundary + CRLF. The body closes with "--" + boundary +
			// "--" + CRLF.
			String boundary = "******";
			URL url = new URL(actionUrl);
			httpURLConnection = (HttpURLConnection) url
					.openConnection();
			// 超时
			httpURLConnection.setConnectTimeout(TIMTOUT);
			httpURLConnection.setReadTimeout(TIMTOUT);

			httpURLConnection.setDoInput(true);
			httpURLConnection.setDoOutput(true);
			httpURLConnection.setUseCaches(false);
			httpURLConnection.setRequestMethod("POST");
			httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
			httpURLConnection.setRequestProperty("Charset", "UTF-8");
			httpURLConnection.setRequestProperty("Range", "bytes=");
			httpURLConnection.setRequestProperty("http.socket.timeout", "30000");
			httpURLConnection
					.setRequestProperty("Content-Type",
							"multipart/form-data;boundary=" + boundary);

			// 设置cookie
			if (!cookies.equals("")) {
				httpURLConnection.setRequestProperty("Cookie", cookies);
			}

			dos = new DataOutputStream(
					httpURLConnection.getOutputStream());

			// Each form field is written as its own part, before the file part.
			if (params != null && !params.isEmpty()) {
				Set<Map.Entry<String, String>> set = params.entrySet();
				Iterator<Entry<String, String>> iterator = set.iterator();
				while (iterator.hasNext()) {
					Map.Entry<java.lang.String, java.lang.String> entry = iterator
							.next();
					dos.writeBytes(twoHyphens);
					dos.writeBytes(boundary);
					dos.writeBytes(end);
					dos.writeBytes("Content-Disposition: form-data; name=\""
							+ entry.getKey() + "\"\r\n" + "\r\n");
					// Field values are written as UTF-8 bytes; file bytes are written raw.
					dos.write(entry.getValue().getBytes("UTF-8"));
					dos.writeBytes(end);
				}
			}

			dos.writeBytes(twoHyphens + boundary + end);
			// The filename is the text after the last "/", so "/sdcard/a/b.jpg" becomes "b.jpg". A
			// path with no "/" is used whole.
			dos.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\""
					+ uploadFile.substring(uploadFile.lastIndexOf("/") + 1)
					+ "\"" + end);
			dos.writeBytes(end);
			fis = new FileInputStream(uploadFile);
			// Copies the file into the request body in chunks of up to 256 bytes.
			byte[] buffer = new byte[256];
			int size, allsize = 0;
			while ((size = fis.read(buffer)) != -1) {
				dos.write(buffer, 0, size);
				allsize += size;
			}
			// 关闭文件
			fis.close();
			dos.writeBytes(end);
			// The closing boundary marks the end of the multipart body.
			dos.writeBytes(twoHyphens + boundary + twoHyphens + end);
			dos.flush();

			// Reading the response completes the request. Reply lines are joined without
			// separators.
			InputStream is = httpURLConnection.getInputStream();
			InputStreamReader isr = new InputStreamReader(is, "utf-8");
			BufferedReader br = new BufferedReader(isr);
			String line;
			while ((line = br.readLine()) != null) {
				resp += line;
			}

			dos.close();
			is.close();
			isr.close();
			br.close();
			// The reply text is handed to a ResultSaxHandler. Only a message of "1" replaces the
			// default "0" result.
			ResultSaxHandler handle = (ResultSaxHandler) PublicUtils
					.getHandler(new ResultSaxHandler(), resp);
			if (handle.getMessage().equals("1")) {
				result = handle.getSavepath();
			}

		} catch (Exception e) {
			result = "mobile|"
					+ e.toString().replace("\"", "").replace("\n", "");
			e.printStackTrace();
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception ignored) {
				}
			}
			if (dos != null) {
				try {
					dos.close();
				} catch (Exception ignored) {
				}
			}
			if (httpURLConnection != null)
				httpURLConnection.disconnect();
		}
		return result;
	}

}
