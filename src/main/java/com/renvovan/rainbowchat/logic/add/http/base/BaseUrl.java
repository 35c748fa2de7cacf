/*
 * Exposes four mutable base URL fields that all start with the same ServerUrls.webBaseUrl value.
 * NetworkRequest reads them when it first builds each API proxy.
 */
package com.renvovan.rainbowchat.logic.add.http.base;

public class BaseUrl {

    public static String WEB_BASE = com.renvovan.rainbowchat.ServerUrls.webBaseUrl;
    public static String WEB_BASE_HAO = com.renvovan.rainbowchat.ServerUrls.webBaseUrl;
    public static String WEB_LOCAL_URL = com.renvovan.rainbowchat.ServerUrls.webBaseUrl;
    public static String WEB_BASE_YMCC = com.renvovan.rainbowchat.ServerUrls.webBaseUrl;

}
