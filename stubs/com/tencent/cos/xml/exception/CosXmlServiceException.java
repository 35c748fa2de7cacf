/*
 * Stand-in for the Tencent COS SDK (com.tencent.cos.xml, not served): the storage server refused
 * the upload.
 */
package com.tencent.cos.xml.exception;

/** 存储服务返回错误（statusCode 为 HTTP 状态码）. */
public class CosXmlServiceException extends Exception {

    public final int statusCode;

    public CosXmlServiceException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }
}
