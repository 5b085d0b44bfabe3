package com.brivovex.sdk.union.jsbrdige;

/**
 * A handler the page calls by name through the bridge; it answers the page through the function
 * (null when the page asked for no answer).
 */
public interface BridgeHandler {

	/**
	 * When the page calls it through JsWebviewBase.send, this runs on the main thread.
	 */
	void handler(String data, CallBackFunction function);
}
