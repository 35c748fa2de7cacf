/*
 * Stand-in for JsBridge (com.github.lzyzsd.jsbridge, not served): a WebView with a two-way bridge
 * between the page's JavaScript and native handlers, over addJavascriptInterface.
 */
package com.github.lzyzsd.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 页面通过 window.WebViewJavascriptBridge.callHandler(name, data, callback) 调用本地处理器；
 * 本地通过 callHandler(name, data, callback) 调用页面用 registerHandler 注册的方法。
 */
public class BridgeWebView extends WebView {

    private static final String NATIVE = "_jsBridgeNative";
    /** 注入页面的桥脚本. */
    private static final String BRIDGE_JS = "(function(){if(window.WebViewJavascriptBridge)return;"
            + "var h={},cb={},seq=0;"
            + "window.WebViewJavascriptBridge={"
            + "registerHandler:function(n,f){h[n]=f;},"
            + "callHandler:function(n,d,f){var id='';if(f){id='js_'+(++seq);cb[id]=f;}"
            + NATIVE + ".send(n||'',typeof d==='string'?d:JSON.stringify(d),id);},"
            + "_fromNative:function(m){if(m.responseId){var f=cb[m.responseId];if(f){delete cb[m.responseId];f(m.data);}return;}"
            + "var f=h[m.handlerName];var r=function(d){" + NATIVE + ".respond(m.callbackId||'',typeof d==='string'?d:JSON.stringify(d));};"
            + "if(f){f(m.data,r);}else{r('');}}};"
            + "document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));})();";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> callbacks = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BridgeHandler defaultHandler = new DefaultHandler();
    private long callSeq = 0;

    public BridgeWebView(Context context) {
        this(context, null);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        // The page reaches native code through this injected object, unlike JsBridge, whose script
        // signals messages by loading special URLs that its web view client intercepts.
        addJavascriptInterface(new NativeSide(), NATIVE);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    /** 注册一个页面可调用的本地处理器. */
    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            handlers.put(handlerName, handler);
        }
    }

    /** 页面消息没有处理器名（或名字未注册）时使用的处理器. */
    public void setDefaultHandler(BridgeHandler handler) {
        this.defaultHandler = handler;
    }

    /** 调用页面注册的方法，页面的回复交给 callback. */
    public void callHandler(String handlerName, String data, CallBackFunction callback) {
        try {
            JSONObject m = new JSONObject();
            m.put("handlerName", handlerName);
            m.put("data", data);
            if (callback != null) {
                String id = "native_" + (++callSeq);
                callbacks.put(id, callback);
                m.put("callbackId", id);
            }
            sendToPage(m);
        } catch (Exception e) {
            android.util.Log.w("BridgeWebView", "callHandler 失败：" + handlerName, e);
        }
    }

    void injectBridgeScript() {
        evaluateJavascript(BRIDGE_JS, null);
    }

    private void sendToPage(JSONObject message) {
        // Because of the guard on window.WebViewJavascriptBridge, a message sent before
        // onPageFinished injects the bridge script is silently dropped, unlike JsBridge, which
        // holds such startup messages and delivers them once the page has finished loading.
        final String js = "javascript:window.WebViewJavascriptBridge&&WebViewJavascriptBridge._fromNative(" + message + ");";
        mainHandler.post(() -> evaluateJavascript(js, null));
    }

    /** 页面调用的本地对象（在 JS 线程上被调用，转到主线程处理）. */
    private class NativeSide {

        @JavascriptInterface
        public void send(final String handlerName, final String data, final String callbackId) {
            mainHandler.post(() -> {
                BridgeHandler h = handlers.get(handlerName);
                if (h == null) {
                    h = defaultHandler;
                }
                if (h == null) {
                    return;
                }
                h.handler(data, reply -> {
                    if (callbackId == null || callbackId.isEmpty()) {
                        return;
                    }
                    try {
                        JSONObject m = new JSONObject();
                        m.put("responseId", callbackId);
                        m.put("data", reply);
                        sendToPage(m);
                    } catch (Exception e) {
                        android.util.Log.w("BridgeWebView", "回复页面失败", e);
                    }
                });
            });
        }

        @JavascriptInterface
        public void respond(final String callbackId, final String data) {
            mainHandler.post(() -> {
                CallBackFunction f = callbacks.remove(callbackId);
                if (f != null) {
                    f.onCallBack(data);
                }
            });
        }
    }
}
