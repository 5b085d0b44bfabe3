package com.brivovex.sdk.union.jsbrdige;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import com.brivovex.sdk.union.common.Log;
import com.brivovex.sdk.union.ui.iapi.ILogin;
import com.brivovex.sdk.union.ui.webview.JavaInterface;
import com.brivovex.sdk.union.ui.webview.WebViewBase;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The game page's web view with the JavaScript bridge.
 * Page to app: the page calls window.WebViewJavascriptBridge.callHandler(name, data, answerFunction),
 * which reaches the handler registered here under that name (JsBridge.send); the handler's answer goes
 * back to answerFunction. App to page: callHandler(name, data, function) runs the page's handler
 * registered with window.WebViewJavascriptBridge.registerHandler(name, fn); what fn answers reaches
 * the function (JsBridge.answer). The page side is put into each page when it has loaded; it fires
 * WebViewJavascriptBridgeReady on document, then the calls that waited for the page run.
 */
public class JsWebviewBase extends WebViewBase {

	/** The name of this view's bridge object on the page. */
	public static final String BRIDGE_NAME = "JsBridge";
	/**
	 * The chooser is started for a result with this request code, so the activity's result arrives
	 * under it.
	 */
	public static final int FILE_CHOOSER_REQUEST = 10000;

	/**
	 * Returns early when the bridge already exists, so a second injection keeps the page's
	 * handlers and ids. s() sends null as '' and non-strings as JSON text.
	 */
	private static final String PAGE_BRIDGE_JS = "(function(){if(window.WebViewJavascriptBridge)return;"
			+ "var handlers={},callbacks={},n=0;"
			+ "function s(d){return d==null?'':typeof d=='string'?d:JSON.stringify(d);}"
			+ "window.WebViewJavascriptBridge={"
			+ "registerHandler:function(name,fn){handlers[name]=fn;},"
			+ "callHandler:function(name,data,fn){var id='';if(fn){id='page_'+(++n);callbacks[id]=fn;}"
			+ "JsBridge.send(name,s(data),id);},"
			+ "_answer:function(id,data){var fn=callbacks[id];delete callbacks[id];if(fn)fn(data);},"
			+ "_dispatch:function(name,data,id){var h=handlers[name];"
			+ "if(h)h(data,function(r){JsBridge.answer(id,s(r));});}};"
			+ "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady',false,false);"
			+ "document.dispatchEvent(e);})();";

	/**
	 * Both maps are used only on the main thread, because the JavaScript-interface methods post to
	 * mainHandler first.
	 */
	private final Map<String, BridgeHandler> handlers = new HashMap<String, BridgeHandler>();
	private final Map<String, CallBackFunction> callbacks = new HashMap<String, CallBackFunction>();
	/** Calls to the page made before its bridge is there; they run when the page has loaded. */
	private final List<String> pendingCalls = new ArrayList<String>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private boolean pageReady;
	/**
	 * Ids run java_1, java_2 and so on, and the page uses page_N, so ids from the two sides never
	 * collide.
	 */
	private int callbackSeq;

	public JsWebviewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This name must match the JsBridge object that the page script calls.
		addJavascriptInterface(this, BRIDGE_NAME);
	}

	/** The activity takes the page's login and pay calls and its file choosing. */
	public void initClient(final Activity activity) {
		// The activity must implement both ILogin and JavaInterface.WebPayInterface, or these
		// casts throw ClassCastException.
		final ILogin login = (ILogin) activity;
		setILogin(login);
		setWebPayInterface((JavaInterface.WebPayInterface) activity);
		setWebChromeClient(new ProgressClient() {
			@Override
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				login.setUploadMessage(uploadMsg);
				chooseFile(activity, acceptType);
			}

			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
					FileChooserParams fileChooserParams) {
				login.setUploadMessageAboveL(filePathCallback);
				String[] types = fileChooserParams.getAcceptTypes();
				chooseFile(activity, types != null && types.length > 0 ? types[0] : null);
				// true tells the web view that filePathCallback has been taken and will be
				// answered.
				return true;
			}
		});
	}

	private static void chooseFile(Activity activity, String type) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType(TextUtils.isEmpty(type) ? "*/*" : type);
		activity.startActivityForResult(Intent.createChooser(intent, "File Chooser"), FILE_CHOOSER_REQUEST);
	}

	public void registerHandler(String handlerName, BridgeHandler handler) {
		handlers.put(handlerName, handler);
	}

	/** Runs the page's handler; its answer reaches the function. */
	public void callHandler(String handlerName, String data, CallBackFunction function) {
		String callbackId = "java_" + (++callbackSeq);
		// A null function is stored as well; its answer then finds null and does nothing.
		callbacks.put(callbackId, function);
		// JSONObject.quote turns each argument into a quoted JS string literal, so quotes and
		// newlines in data stay inside it. Null data is sent as "".
		String js = "WebViewJavascriptBridge._dispatch(" + JSONObject.quote(handlerName) + ","
				+ JSONObject.quote(data) + "," + JSONObject.quote(callbackId) + ");";
		if (pageReady) {
			evaluateJavascript(js, null);
		} else {
			// Queued in call order until onPageDone. A loadUrl or reload before that keeps the
			// queue for the next page.
			pendingCalls.add(js);
		}
	}

	/** The page calls a handler (JavaScript thread). */
	@JavascriptInterface
	public void send(final String handlerName, final String data, final String callbackId) {
		// JavascriptInterface methods run on a web view background thread. Posting moves the
		// handler work and map access to the main thread, in arrival order.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				onPageMessage(handlerName, data, callbackId);
			}
		});
	}

	/** Runs the registered handler; with a callbackId its answer goes back to the page. */
	private void onPageMessage(String handlerName, String data, final String callbackId) {
		BridgeHandler handler = handlers.get(handlerName);
		// An unknown name is only logged, and the page gets no answer.
		if (handler == null) {
			Log.w("JsWebviewBase, no handler: " + handlerName);
			return;
		}
		// The page's callHandler sends '' when it has no answer function, so the handler then gets
		// null.
		handler.handler(data, TextUtils.isEmpty(callbackId) ? null : new CallBackFunction() {
			@Override
			public void onCallBack(String answer) {
				// The page's _answer deletes the id, so only the first answer reaches the page's
				// function.
				evaluateJavascript("WebViewJavascriptBridge._answer(" + JSONObject.quote(callbackId) + ","
						+ JSONObject.quote(answer) + ");", null);
			}
		});
	}

	/** The page answers a callHandler call. */
	@JavascriptInterface
	public void answer(final String callbackId, final String data) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// Removed on first use, so a second answer with the same id does nothing.
				CallBackFunction function = callbacks.remove(callbackId);
				if (function != null) {
					function.onCallBack(data);
				}
			}
		});
	}

	@Override
	public void loadUrl(String url) {
		// A javascript: URL runs on the current page, so the page stays ready. Any other URL
		// starts a page without the bridge.
		if (!url.startsWith("javascript:")) {
			pageReady = false;
		}
		super.loadUrl(url);
	}

	@Override
	public void reload() {
		pageReady = false;
		super.reload();
	}

	/** Puts the page side of the bridge into the loaded page, then runs the calls that waited for it. */
	@Override
	protected void onPageDone() {
		// The queued calls follow the bridge definition in one script. The ready event is
		// dispatched synchronously, so handlers the page registers in its listener exist before
		// the queued _dispatch calls run.
		StringBuilder js = new StringBuilder(PAGE_BRIDGE_JS);
		for (String call : pendingCalls) {
			js.append(call);
		}
		pendingCalls.clear();
		// Set before evaluating, so any later callHandler goes straight to the page.
		pageReady = true;
		evaluateJavascript(js.toString(), null);
		super.onPageDone();
	}
}
