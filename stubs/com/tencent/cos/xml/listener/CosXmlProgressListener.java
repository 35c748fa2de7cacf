/*
 * Stand-in for the Tencent COS SDK (com.tencent.cos.xml, not served): the upload progress callback.
 */
package com.tencent.cos.xml.listener;

/** 上传进度：complete 为已发送字节数，target 为总字节数. */
public interface CosXmlProgressListener {
    void onProgress(long complete, long target);
}
