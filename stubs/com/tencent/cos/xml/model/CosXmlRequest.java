/*
 * Stand-in for the Tencent COS SDK (com.tencent.cos.xml, not served): one upload request.
 */
package com.tencent.cos.xml.model;

/** 上传请求：存储桶、对象键与本地文件路径. */
public class CosXmlRequest {

    public final String bucket;
    public final String cosPath;
    public final String srcPath;

    public CosXmlRequest(String bucket, String cosPath, String srcPath) {
        this.bucket = bucket;
        this.cosPath = cosPath;
        this.srcPath = srcPath;
    }
}
