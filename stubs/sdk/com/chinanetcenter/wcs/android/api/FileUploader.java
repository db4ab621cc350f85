// A stand-in for the ChinaNetCenter WCS cloud uploader. That cloud cannot be reached from here, so a
// batch upload fails: the listener hears, on the main thread, a report with every file failed
// ("brief" {successNum, failNum} and "detail" [{code, message, fileName, originFileName}], both as
// JSON strings).
package com.chinanetcenter.wcs.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.chinanetcenter.wcs.android.listener.MultiUploadListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class FileUploader {
	public static void upload(Context context, String token, ArrayList<File> files, Map<String, String> params,
			final MultiUploadListener listener) throws JSONException {
		JSONArray detail = new JSONArray();
		for (File f : files) {
			detail.put(new JSONObject().put("code", "503").put("message", "WCS cloud unreachable")
					.put("fileName", "").put("originFileName", f.getName()));
		}
		final JSONObject response = new JSONObject()
				.put("brief", new JSONObject().put("successNum", 0).put("failNum", files.size()).toString())
				.put("detail", detail.toString());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onFinished(503, response);
			}
		});
	}
}
