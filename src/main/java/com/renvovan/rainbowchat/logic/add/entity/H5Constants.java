/*
 * Keeps string keys and action names used by web page handling, and decides whether a URL belongs
 * to a fixed set of known sites. getTransfer trims the URL, then checks it against host rules from
 * the two Uri-based helpers and against literal prefixes. Both helpers parse with Android's Uri
 * and compare lowercased hosts, so host case in the input does not matter.
 */
package com.renvovan.rainbowchat.logic.add.entity;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Locale;

public class H5Constants {

    public static final String WHITE_DOMAIN = "WHITE_DOMAIN";//白名单域名

    public static final String OPEN_WEB_URL = "openWebUrl";//打开其他网站
    public static final String SHARE_WX = "shareWx";//分享微信
    public static final String OPEN_WX = "openWx";

    public static final String REGISTER_TRANSFER = "registerTransfer";//注册跳转
    public static final String CALL_KEYBOARD_HIDDEN = "callKeyboardHidden";
    public static final String CALL_TRANSFER = "callTransfer";//转账功能

    public static final String NEWS_URL = "NEWS_URL";
    public static final String YMH5_URL = "YMH5_URL";

    public static final String SIGN_URL = "SIGN_URL";

    public static final String USER_TOKEN = "userToken";

    /**
     * Returns false for null or empty input; otherwise it returns true as soon as any host check
     * or literal prefix check matches. The prefix checks are case-sensitive and only match plain
     * http URLs.
     */
    public static boolean getTransfer(String url) {
        if (!TextUtils.isEmpty(url)) {
            // Trimming first stops leading or trailing spaces from defeating the startsWith checks
            // and the Uri parse.
            url = url.trim();

            return isHttpsHost(url, "mp.weixin.qq.com")
                    || isHostInDomain(url, "portal.example")
                    || url.startsWith("http://sign.station.example/")
                    || url.startsWith("http://sign.article.example/")
                    || url.startsWith("http://192.168.43.147:9020/")
                    || url.startsWith("http://192.168.43.147:8000/")
                    || url.startsWith("http://read.article.example/")
                    || isHostInDomain(url, "article.example");
        }

        return false;
    }

    private static boolean isHttpsHost(String url, String host) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String uriHost = uri.getHost();
        // Requires an https scheme and an exact host match after lowercasing, so subdomains and
        // plain http fail; the host argument must itself be lowercase to ever match.
        return scheme != null && uriHost != null
                && "https".equalsIgnoreCase(scheme)
                && uriHost.toLowerCase(Locale.ROOT).equals(host);
    }

    public static boolean isHostInDomain(String url, String domain) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (scheme == null || host == null
                || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        // Accepts the domain itself or any subdomain. For domain article.example, the host
        // read.article.example matches through the dot suffix, while badarticle.example fails both
        // tests.
        return host.equals(domain) || host.endsWith("." + domain);
    }
}
