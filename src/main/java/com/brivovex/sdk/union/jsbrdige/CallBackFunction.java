package com.brivovex.sdk.union.jsbrdige;

/**
 * The answer of the other side of the bridge.
 */
public interface CallBackFunction {

	/**
	 * For a callHandler call, JsWebviewBase runs this on the main thread at most once per call.
	 */
	void onCallBack(String data);
}
