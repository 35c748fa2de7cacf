/*
 * Stand-in for the Tencent COS SDK (com.tencent.qcloud.core, not served): a client-side failure.
 */
package com.tencent.qcloud.core.common;

/** 客户端异常（凭证获取失败等）. */
public class QCloudClientException extends Exception {
    public QCloudClientException(String message) {
        super(message);
    }
}
