/*
 * Stand-in for the Tencent COS SDK (com.tencent.qcloud.core, not served): a provider that fetches
 * new credentials when the cached ones have expired.
 */
package com.tencent.qcloud.core.auth;

import com.tencent.qcloud.core.common.QCloudClientException;

/** 凭证提供者：缓存凭证，过期后调用 fetchNewCredentials() 重新获取. */
public abstract class BasicLifecycleCredentialProvider {

    private QCloudLifecycleCredentials cached;

    protected abstract QCloudLifecycleCredentials fetchNewCredentials() throws QCloudClientException;

    /** 取得有效凭证；取不到时抛出 QCloudClientException. */
    public synchronized QCloudLifecycleCredentials getCredentials() throws QCloudClientException {
        if (cached == null || !cached.isValid()) {
            cached = fetchNewCredentials();
        }
        if (cached == null) {
            throw new QCloudClientException("无法获取上传凭证");
        }
        return cached;
    }
}
