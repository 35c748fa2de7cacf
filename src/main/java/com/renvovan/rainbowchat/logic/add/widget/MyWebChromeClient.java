/*
 * Sends the page's file-choice requests to the given callback. The three openFileChooser overloads
 * cover older WebViews and all end in one two-argument call; onShowFileChooser covers the current
 * API.
 */
package com.renvovan.rainbowchat.logic.add.widget;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 处理网页中文件选择（&lt;input type="file"&gt;）的WebChromeClient：把选择请求转给 {@link OpenFileChooserCallBack}。
 */
public class MyWebChromeClient extends WebChromeClient {

    /**
     * 网页请求选择文件时的回调。
     */
    public interface OpenFileChooserCallBack {
        /** Android 5.0以下（WebView隐藏接口openFileChooser）的文件选择 */
        void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType);

        /** Android 5.0及以上的文件选择，返回true表示已处理 */
        boolean openFileChooserCallBackAndroid5(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams);
    }

    /**
     * May be null; then old-style requests get no handling, and the current API falls back to the
     * default behavior.
     */
    private final OpenFileChooserCallBack callBack;

    public MyWebChromeClient(OpenFileChooserCallBack callBack) {
        this.callBack = callBack;
    }

    // 以下三个openFileChooser由旧版WebView（Android 5.0以下）通过反射调用

    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        // The oldest signature has no accept type, so an empty string is passed instead.
        openFileChooser(uploadMsg, "");
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        if (callBack != null) {
            callBack.openFileChooserCallBack(uploadMsg, acceptType);
        }
    }

    /**
     * The capture hint is dropped, and only the accept type is passed on.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        openFileChooser(uploadMsg, acceptType);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        if (callBack != null) {
            // Returning true obliges the handler to call filePathCallback later, with null if the
            // user cancels, as the WebView contract requires.
            return callBack.openFileChooserCallBackAndroid5(webView, filePathCallback, fileChooserParams);
        }
        // The default implementation returns false, so the page shows no chooser.
        return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
    }
}
