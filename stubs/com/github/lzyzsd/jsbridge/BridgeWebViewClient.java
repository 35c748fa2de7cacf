/*
 * Stand-in for JsBridge (com.github.lzyzsd.jsbridge, not served): the web view client that puts
 * the bridge script into each loaded page.
 */
package com.github.lzyzsd.jsbridge;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/** 页面加载完成后注入 WebViewJavascriptBridge 脚本. */
public class BridgeWebViewClient extends WebViewClient {

    private final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        webView.injectBridgeScript();
    }
}
