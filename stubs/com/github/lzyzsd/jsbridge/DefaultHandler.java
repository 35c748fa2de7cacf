/*
 * Stand-in for JsBridge (com.github.lzyzsd.jsbridge, not served): the handler for page messages
 * sent without a handler name.
 */
package com.github.lzyzsd.jsbridge;

/** 默认处理器：没有指定处理器名的页面消息，原样回一个空串表示已收到. */
public class DefaultHandler implements BridgeHandler {
    @Override
    public void handler(String data, CallBackFunction function) {
        if (function != null) {
            function.onCallBack("");
        }
    }
}
