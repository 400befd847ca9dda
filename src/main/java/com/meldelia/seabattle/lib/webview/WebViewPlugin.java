/*
 * Overlays a single web page on the Unity activity and removes it again. All view work is posted
 * to the UI thread. The static mWebView holds the one open page, so opening a new page first tears
 * down the previous one.
 */
package com.meldelia.seabattle.lib.webview;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

/**
 * 在游戏界面上显示网页，同时只有一个
 */
public class WebViewPlugin {
	private static WebView mWebView;

	/**
	 * 打开网页，边距单位为像素
	 */
	public static void openWebView(final String url, final int left, final int top, final int right, final int bottom) {
		final Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// This runs before the new view is created, so at most one WebView is attached at
				// a time.
				removeWebView();
				mWebView = new WebView(activity);
				mWebView.getSettings().setJavaScriptEnabled(true);
				mWebView.setWebViewClient(new WebViewClient()); // 链接在当前WebView中打开
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				// The margins inset a full-screen view: left 0 and top 100 leave a 100-pixel strip
				// above the page.
				params.setMargins(left, top, right, bottom);
				activity.addContentView(mWebView, params);
				mWebView.loadUrl(url);
			}
		});
	}

	public static void closeWebView() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				removeWebView();
			}
		});
	}

	private static void removeWebView() {
		if (mWebView != null) {
			ViewGroup parent = (ViewGroup) mWebView.getParent();
			if (parent != null) {
				parent.removeView(mWebView);
			}
			// The view is destroyed after it is detached. Clearing the field makes a second close
			// do nothing.
			mWebView.destroy();
			mWebView = null;
		}
	}
}
