/*
 * Stand-in for the Tencent COS SDK (com.tencent.cos.xml, not served): a client-side upload failure
 * (no credentials, file unreadable, network error).
 */
package com.tencent.cos.xml.exception;

/** 客户端上传失败. */
public class CosXmlClientException extends Exception {
    public CosXmlClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
