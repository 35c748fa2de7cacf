/*
 * Static helpers that build every URL from the ServerUrls fields and keep no state. Most of them
 * append a path to getBaseUrl, which guarantees one trailing slash. getLocaleTag does the
 * opposite: it strips a trailing slash, because callers append paths that start with "/". It also
 * prefers a resource address saved on the device over ServerUrls.ossUrl.
 */
package com.renvovan.rainbowchat;

import android.content.Context;

import app.AppContext;
import app.util.SharedPrefsUtils;

/**
 * App 各类 URL 的统一获取入口.
 * <p>
 * 所有地址都由 {@link ServerUrls} 中的基础地址拼出（ServerUrls 的基础地址来自启动参数
 * app.http.base / app.im.host / app.file.base，默认指向本机），本类不写死任何主机。
 */
public class UrlConfig {

    /**
     * HTTP 服务基础地址（以 "/" 结尾），REST 接口、商城等都在其下.
     */
    public static String getBaseUrl() {
        String base = ServerUrls.webBaseUrl;
        // For example, "abc" becomes "abc/" and "abc/" is returned unchanged, so appending "h5/"
        // never produces a missing or doubled slash.
        return base.endsWith("/") ? base : base + "/";
    }

    /**
     * IM 服务器地址（主机名或 IP，不含协议与端口）.
     */
    public static String getApiBaseUrl() {
        return ServerUrls.imHost;
    }

    /**
     * 资源（头像、图片、语音等）存储的基础地址，不以 "/" 结尾，调用方拼接 "/message/"、"/head/".
     * 优先使用服务端下发并保存在本地的地址，未保存时用 ServerUrls.ossUrl.
     */
    public static String getLocaleTag() {
        Context context = AppContext.getContext();
        // When AppContext has no context yet, the prefs lookup is skipped and ossUrl is used. The
        // check below also catches a saved value that is null or empty.
        String url = (context != null) ? SharedPrefsUtils.getResourceBaseUrl(context) : ServerUrls.ossUrl;
        if (url == null || url.length() == 0)
            url = ServerUrls.ossUrl;
        // Only one trailing slash is removed: "x/" becomes "x", and "x//" becomes "x/".
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /**
     * H5 页面（钱包、红包等）的基础地址，以 "/" 结尾.
     */
    public static String getHelpBaseUrl() {
        return getBaseUrl() + "h5/";
    }

    /**
     * 文件下载接口（调用方拼接 "?action=...&..."）.
     */
    public static String getBinaryDownloadUrl() {
        return getBaseUrl() + "BinaryDownloader";
    }

    /** 聊天语音消息上传接口. */
    public static String getMsgVoiceUploadUrl() {
        return getBaseUrl() + "MsgVoiceUploader";
    }

    /** 个人介绍语音上传接口. */
    public static String getMyVoiceUploadUrl() {
        return getBaseUrl() + "MyVoiceUploader";
    }

    /** 位置消息预览图上传接口. */
    public static String getLocationPreviewUploadUrl() {
        return getBaseUrl() + "LocationPreviewUploader";
    }

    /** 用户协议（英文）. */
    public static String getAgreementUrl() {
        return getBaseUrl() + "clause/agreement_en.html";
    }

    /** 用户协议（中文）. */
    public static String getAgreementCnUrl() {
        return getBaseUrl() + "clause/agreement_cn.html";
    }

    /** 隐私政策（英文）. */
    public static String getPrivacyUrl() {
        return getBaseUrl() + "clause/privacy_en.html";
    }

    /** 隐私政策（中文）. */
    public static String getPrivacyCnUrl() {
        return getBaseUrl() + "clause/privacy_cn.html";
    }

    /** 隐私政策（登录页展示，按当前语言取中文或英文版）. */
    public static String getPrivacyPolicyUrl() {
        // Any default language code that starts with "zh" gets the Chinese page, and every other
        // language gets the English one.
        return java.util.Locale.getDefault().getLanguage().startsWith("zh") ? getPrivacyCnUrl() : getPrivacyUrl();
    }

    /** 用户头像上传接口. */
    public static String getAvatarUploadUrl() {
        return getBaseUrl() + "UserAvatarUploader";
    }
}
