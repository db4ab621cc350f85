// A stand-in for the ChinaNetCenter WCS SDK's MultiUploadListener: progress and the final report of a batch upload.
package com.chinanetcenter.wcs.android.listener;

import org.json.JSONObject;

public interface MultiUploadListener {
	void onFinished(int status, JSONObject responseJson);

	void onProgress(int bytesWritten, int totalSize);
}
