// Stand-in for the iFlytek speech SDK's listener told when a recognizer is ready (0 = ready).
package com.iflytek.cloud;

public interface InitListener {
	void onInit(int code);
}
