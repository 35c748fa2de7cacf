/*
 * Stand-in for the Tencent COS SDK (com.tencent.qcloud.core, not served): temporary session
 * credentials (secret id/key, session token, start and expiry times in seconds).
 */
package com.tencent.qcloud.core.auth;

/** 临时密钥凭证. */
public class SessionQCloudCredentials implements QCloudLifecycleCredentials {

    public final String secretId;
    public final String secretKey;
    public final String token;
    private final long startTime;
    private final long expiredTime;

    public SessionQCloudCredentials(String secretId, String secretKey, String token, long startTime, long expiredTime) {
        this.secretId = secretId;
        this.secretKey = secretKey;
        this.token = token;
        this.startTime = startTime;
        this.expiredTime = expiredTime;
    }

    @Override
    public boolean isValid() {
        long now = System.currentTimeMillis() / 1000;
        return now >= startTime - 60 && now < expiredTime;
    }
}
