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
    public static String webBaseUrl = "https://portal.example/";

    /** 测试环境 Web 服务地址. */
    public static String testWebBaseUrl = "https://staging-portal.example/";

    /** 正式环境 IM 服务器地址. */
    public static String imHost = "messaging.example";

    /** 测试环境 IM 服务器地址. */
    public static String testImHost = "messaging-staging.example";

    /** 正式环境 优惠券 服务地址. */
    public static String couponUrl = "https://promo.example/coupon/";

    /** 测试环境 优惠券 服务地址. */
    public static String testCouponUrl = "https://promo-staging.example/coupon/";

    /** 文件存储服务（OSS）基础地址. */
    public static String ossUrl = "https://files.example";

}
