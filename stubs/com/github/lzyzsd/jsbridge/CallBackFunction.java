/*
 * Stand-in for JsBridge (com.github.lzyzsd.jsbridge, not served): the reply channel of one call.
 */
package com.github.lzyzsd.jsbridge;

/** 一次调用的回复：把 data 交给调用的另一方. */
public interface CallBackFunction {
    void onCallBack(String data);
}
