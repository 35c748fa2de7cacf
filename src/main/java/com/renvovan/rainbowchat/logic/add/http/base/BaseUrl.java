package com.renvovan.rainbowchat.logic.add.http.base;

public class BaseUrl {

    public static String WEB_BASE = "http://main.portal.example";
    public static String WEB_BASE_HAO = "http://api.relay.example";
    public static String WEB_LOCAL_URL = "http://192.168.43.145:8010";
    public static String WEB_BASE_YMCC = "https://gateway.share.example";

}
