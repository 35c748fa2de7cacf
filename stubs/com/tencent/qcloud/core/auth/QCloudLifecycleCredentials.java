/*
 * Stand-in for the Tencent COS SDK (com.tencent.qcloud.core, not served): credentials with a
 * validity period.
 */
package com.tencent.qcloud.core.auth;

/** 有有效期的访问凭证. */
public interface QCloudLifecycleCredentials {

    /** 当前时间（秒）是否在有效期内. */
    boolean isValid();
}
