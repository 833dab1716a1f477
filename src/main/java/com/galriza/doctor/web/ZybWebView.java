/*
 * WebView that holds its own chrome client, page client and JavaScript bridge, installing each on
 * itself as its setter stores it.
 */
package com.galriza.doctor.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ZybWebView extends WebView {

	private ZybWebviewChromeClient mWebChromeClient;

	private ZybWebviewClient mWebViewClient;

	private ZybJsInterface mJsInterface;

	public ZybWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ZybWebView(Context context) {
		super(context);
	}

	/**
	 * Only this constructor, the one used when inflating from XML, turns on JavaScript,
	 * script-opened windows and DOM storage; the other two leave the defaults.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public ZybWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
		getSettings().setJavaScriptCanOpenWindowsAutomatically(
				true);
		getSettings().setDomStorageEnabled(true);
	}
	
	/**
	 * @return the mWebChromeClient
	 */
	public ZybWebviewChromeClient getmWebChromeClient() {
		return mWebChromeClient;
	}

	/**
	 * @param mWebChromeClient
	 *            the mWebChromeClient to set
	 */
	public void setmWebChromeClient(ZybWebviewChromeClient mWebChromeClient) {
		this.mWebChromeClient = mWebChromeClient;
		// Keeping the field lets getmWebChromeClient return the same instance the WebView uses.
		this.setWebChromeClient(mWebChromeClient);
	}

	/**
	 * @return the mWebViewClient
	 */
	public ZybWebviewClient getmWebViewClient() {
		return mWebViewClient;
	}

	/**
	 * @param mWebViewClient
	 *            the mWebViewClient to set
	 */
	public void setmWebViewClient(ZybWebviewClient mWebViewClient) {
		this.mWebViewClient = mWebViewClient;
		this.setWebViewClient(mWebViewClient);
	}
	
	/**
	 * @return the mJsInterface
	 */
	public ZybJsInterface getmJsInterface() {
		return mJsInterface;
	}

	/**
	 * @param mJsInterface
	 *            the mJsInterface to set; exposed to JavaScript as "me"
	 */
	public void setmJsInterface(ZybJsInterface mJsInterface) {
		this.mJsInterface = mJsInterface;
		// Injected objects become visible to page scripts on the next page load, so set this
		// before loadUrl; pages then call its methods as window.me.
		this.addJavascriptInterface(mJsInterface, "me");
	}

}
