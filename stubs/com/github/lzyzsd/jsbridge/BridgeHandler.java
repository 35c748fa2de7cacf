/*
 * Stand-in for JsBridge (com.github.lzyzsd.jsbridge, not served): a native handler the page can call.
 */
package com.github.lzyzsd.jsbridge;

/** 页面调用本地方法时的处理器：data 为页面传来的数据，function 用于回复页面. */
public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
