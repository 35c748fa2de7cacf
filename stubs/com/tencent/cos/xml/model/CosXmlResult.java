/*
 * Stand-in for the Tencent COS SDK (com.tencent.cos.xml, not served): the result of a request.
 */
package com.tencent.cos.xml.model;

/** 请求结果：accessUrl 为上传后对象的访问地址. */
public class CosXmlResult {
    public String accessUrl;
}
