// A stand-in for iFlytek's InitListener: told the code of the synthesizer's start-up (0 = ready).
package com.iflytek.cloud;

public interface InitListener {
	void onInit(int code);
}
