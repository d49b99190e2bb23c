/*
 * A WebView with JavaScript and plugins enabled that shows a LoadingBarView overlay while pages
 * load. Every client set on it is wrapped in WebClient, which adds the bar in onPageStarted and
 * removes it in onPageFinished; once the user has touched the view, only the first load still
 * shows the bar.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html.rewards;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.rentavik.lib.component.networkcomponent.rentavik.html.LoadingBarView;
import com.rentavik.lib.component.networkcomponent.rentavik.wrapper.WebViewClientWrapper;

/**
 * Holds the current state for the WebView.
 */
class LoadingAwareWebView extends WebView implements View.OnTouchListener {
	/**
	 * mUserActive becomes true on the first intercepted touch and is never reset here;
	 * mFirstTimeLoad becomes false after the first onPageFinished.
	 */
	boolean mUserActive, mFirstTimeLoad = true;
	FrameLayout mProgressDialogLayout;

	LoadingAwareWebView(Context context) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
		getSettings().setPluginsEnabled(true);
		setOnTouchListener(this);
	}

	@Override
	public void setWebViewClient(WebViewClient client) {
		// Whatever client a caller sets is handed to WebViewClientWrapper as its delegate, so the
		// loading-bar logic always runs alongside it.
		super.setWebViewClient(new WebClient(this, client));
	}

	void createLoadingBar(Context context) {
		mProgressDialogLayout = new LoadingBarView(context);
		addView(mProgressDialogLayout);
	}

	void hideLoadingBar() {
		if (mProgressDialogLayout != null) {
			removeView(mProgressDialogLayout);
			// free resource for GC
			mProgressDialogLayout = null;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		mUserActive = true;
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see android.view.View.OnTouchListener#onTouch(android.view.View,
	 *      android.view.MotionEvent)
	 */
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_DOWN:
			if (!v.hasFocus()) {
				v.requestFocus();
			}
			break;
		}
		// Returning false leaves the event unconsumed, so the WebView still handles it after focus
		// has been requested.
		return false;
	}

	class WebClient extends WebViewClientWrapper {
		final LoadingAwareWebView webView;

		WebClient(LoadingAwareWebView webView, WebViewClient delegated) {
			super(delegated);
			this.webView = webView;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if (!webView.mUserActive || webView.mFirstTimeLoad) {
				// The old bar is removed first, so repeated page starts, such as redirects, never
				// stack two bars.
				webView.hideLoadingBar();
				webView.createLoadingBar(view.getContext());
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// For an active user the bar is removed only when one exists, which happens only if
			// the first load's bar is still up.
			if (!webView.mUserActive || webView.mProgressDialogLayout != null) {
				webView.hideLoadingBar();
			}
			webView.mFirstTimeLoad = false;
		}
	}
}
