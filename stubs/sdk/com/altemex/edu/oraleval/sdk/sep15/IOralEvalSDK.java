// A stand-in for the oral-evaluation SDK's IOralEvalSDK interface (the types the screens name; no
// screen starts this SDK, they score through com.xs.SingEngine).
package com.altemex.edu.oraleval.sdk.sep15;

public interface IOralEvalSDK {
	void stop();

	enum EndReason {
	}

	enum OfflineSDKError {
	}

	interface ICallback {
		void onStart(IOralEvalSDK sdk, int index);

		void onAudioData(IOralEvalSDK sdk, byte[] bytes, int offset, int len);

		void onVolume(IOralEvalSDK sdk, int volume);

		void onStop(IOralEvalSDK sdk, String result, boolean offline, String text, EndReason reason);

		void onError(IOralEvalSDK sdk, SDKError error, OfflineSDKError offlineError);
	}
}
