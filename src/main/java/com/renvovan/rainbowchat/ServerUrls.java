package com.renvovan.rainbowchat;

/**
 * App 后端服务地址集中管理类.
 * <p>
 * 统一维护各环境下的服务地址，
 * 用于 HTTP API、Web 展示、IM 连接、优惠券与文件存储等模块。
 *
 * <p><b>环境区分：</b></p>
 * <ul>
 *   <li>正式环境（production）</li>
 *   <li>测试环境（test）</li>
 * </ul>
 */
public class ServerUrls {

    /** 正式环境 Web 服务地址. */
    public static String webBaseUrl = System.getProperty("app.http.base", "http://127.0.0.1:8080/");

    /** 测试环境 Web 服务地址. */
    public static String testWebBaseUrl = webBaseUrl;

    /** 正式环境 IM 服务器地址. */
    public static String imHost = System.getProperty("app.im.host", "127.0.0.1");

    /** IM 服务器端口. */
    public static int imPort = Integer.getInteger("app.im.port", 9903);

    /** 测试环境 IM 服务器地址. */
    public static String testImHost = imHost;

    /** 正式环境 优惠券 服务地址. */
    public static String couponUrl = webBaseUrl + "coupon/";

    /** 测试环境 优惠券 服务地址. */
    public static String testCouponUrl = couponUrl;

    /** 文件存储服务（OSS）基础地址. */
    public static String ossUrl = System.getProperty("app.file.base", webBaseUrl + "files");

}
