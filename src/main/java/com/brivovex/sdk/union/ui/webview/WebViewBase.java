package com.brivovex.sdk.union.ui.webview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.brivovex.sdk.union.ui.iapi.ILogin;
import com.brivovex.sdk.union.ui.iapi.IPageLoader;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * The SDK's web view: JavaScript and DOM storage on, the JavaInterface under
 * JavaInterface.INTERFACE_NAME, page progress and page finish reported to the IPageLoader.
 */
public class WebViewBase extends WebView {

	private final JavaInterface javaInterface = new JavaInterface();
	private IPageLoader pageLoader;
	private Path clipPath;

	public WebViewBase(Context context) {
		super(context);
		init();
	}

	public WebViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		getSettings().setJavaScriptEnabled(true);
		getSettings().setDomStorageEnabled(true);
		// Scripts in the page reach JavaInterface by this name; it applies to pages loaded after
		// this call.
		addJavascriptInterface(javaInterface, JavaInterface.INTERFACE_NAME);
		setWebChromeClient(new ProgressClient());
		// Subclasses get page finish through onPageDone, not through this client.
		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				onPageDone();
			}
		});
	}

	/** Reports the page progress; subclasses extend it for more of the page's requests. */
	protected class ProgressClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			if (pageLoader != null) {
				pageLoader.onProgressChanged(newProgress);
			}
		}
	}

	/**
	 * Overrides should call super, or the pageLoader no longer hears of finished pages.
	 */
	protected void onPageDone() {
		if (pageLoader != null) {
			pageLoader.onPageFinished();
		}
	}

	/**
	 * Passing null stops the progress and finish reports.
	 */
	public void setPageLoader(IPageLoader pageLoader) {
		this.pageLoader = pageLoader;
	}

	public void setQuitInterface(JavaInterface.QuitInterface quitInterface) {
		javaInterface.setQuitInterface(quitInterface);
	}

	public void setWebPayInterface(JavaInterface.WebPayInterface webPayInterface) {
		javaInterface.setWebPayInterface(webPayInterface);
	}

	/** The host that takes the page's login messages and answers it through loadJs. */
	public void setILogin(ILogin login) {
		javaInterface.setILogin(login);
	}

	/** Rounds the corners of a w x h view with the radius and clips the drawing to them. */
	public void setRadius(int w, int h, int radius) {
		// A new path on each call, used from the next draw: 600 x 400 with radius 20 clips each
		// corner to a 20 px quarter circle.
		clipPath = new Path();
		clipPath.addRoundRect(new RectF(0, 0, w, h), radius, radius, Path.Direction.CW);
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (clipPath != null) {
			// Clipping before super.dispatchDraw rounds everything the children draw.
			canvas.clipPath(clipPath);
		}
		super.dispatchDraw(canvas);
	}
}
