/*
 * Stand-in for the Tencent COS SDK (com.tencent.cos.xml, not served): starts uploads through the
 * storage client.
 */
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.model.CosXmlRequest;

/** 传输管理：upload() 创建并启动一个上传任务. */
public class TransferManager {

    private final CosXmlService cosXmlService;
    private final TransferConfig transferConfig;

    public TransferManager(CosXmlService cosXmlService, TransferConfig transferConfig) {
        this.cosXmlService = cosXmlService;
        this.transferConfig = transferConfig;
    }

    /** 上传 srcPath 到 bucket 的 cosPath；uploadId 为续传标识（本替身总是整文件上传）. */
    public COSXMLUploadTask upload(String bucket, String cosPath, String srcPath, String uploadId) {
        final COSXMLUploadTask task = new COSXMLUploadTask(new CosXmlRequest(bucket, cosPath, srcPath));
        task.start(t -> cosXmlService.putObject(bucket, cosPath, srcPath, transferConfig.divisionForUpload,
                (complete, target) -> {
                    if (t.progressListener != null) {
                        t.progressListener.onProgress(complete, target);
                    }
                }));
        return task;
    }
}
