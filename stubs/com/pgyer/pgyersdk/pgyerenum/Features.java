/*
 * Stand-in for the pgyer analytics SDK (com.pgyer.pgyersdk, not served): the feature switches.
 */
package com.pgyer.pgyersdk.pgyerenum;

/** 可开关的监控功能. */
public enum Features {
    /** 页面卡顿监控. */
    APP_PAGE_CATON,
    /** 启动耗时统计. */
    APP_LAUNCH_TIME,
    /** 检查新版本. */
    CHECK_UPDATE
}
