/*
 * Holds the display data of a mini-program card shared in chat: ids, names, icon and address.
 * fromJSON builds it from a message's JSON text, and the field names serve as the JSON keys.
 */
package com.renvovan.rainbowchat.logic.chat_root.model;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 存放小程序信息的模型类。
 */
public class AppletMeta implements Serializable {
    private String uid;             // 小程序ID
    private String appletId;        // 应用的id
    private String appletName;      // 应用名称
    private String appletTitle;     // 小程序名称
    private String appletImage;     // 小程序的图标
    private String appletUrl;       // 小程序的url地址

    /**
     * The argument order is uid, appletId, appletName, appletTitle, appletImage, appletUrl. All
     * six are Strings, so swapping two arguments still compiles and silently mixes up fields.
     */
    public AppletMeta(String uid, String appletId, String appletName, String appletTitle, String appletImage, String appletUrl) {
        this.uid = uid;
        this.appletId = appletId;
        this.appletName = appletName;
        this.appletTitle = appletTitle;
        this.appletImage = appletImage;
        this.appletUrl = appletUrl;
    }

    public String getAppletId() {
        return appletId;
    }

    public String getAppletImage() {
        return appletImage;
    }

    public String getAppletName() {
        return appletName;
    }

    public String getAppletTitle() {
        return appletTitle;
    }

    public String getAppletUrl() {
        return appletUrl;
    }

    public String getUid() {
        return uid;
    }

    public void setAppletId(String appletId) {
        this.appletId = appletId;
    }

    public void setAppletImage(String appletImage) {
        this.appletImage = appletImage;
    }

    public void setAppletName(String appletName) {
        this.appletName = appletName;
    }

    public void setAppletTitle(String appletTitle) {
        this.appletTitle = appletTitle;
    }

    public void setAppletUrl(String appletUrl) {
        this.appletUrl = appletUrl;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Gson sets each field from the JSON key with the same name and does not run the constructor.
     * A missing key leaves its field null, and an unknown key is ignored.
     */
    public static AppletMeta fromJSON(String _json)
    {
        Gson gson = new Gson();
        return gson.fromJson(_json, AppletMeta.class);
    }
}
