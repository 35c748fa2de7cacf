/*
 * Stand-in for the Tencent COS SDK (com.tencent.cos.xml, not served): a running transfer and its
 * callbacks.
 */
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;

/** 传输任务：设置进度、结果与状态回调. */
public abstract class COSXMLTask {

    protected volatile CosXmlProgressListener progressListener;
    protected volatile CosXmlResultListener resultListener;
    protected volatile TransferStateListener stateListener;

    public void setCosXmlProgressListener(CosXmlProgressListener listener) {
        this.progressListener = listener;
    }

    public void setCosXmlResultListener(CosXmlResultListener listener) {
        this.resultListener = listener;
    }

    public void setTransferStateListener(TransferStateListener listener) {
        this.stateListener = listener;
    }
}
