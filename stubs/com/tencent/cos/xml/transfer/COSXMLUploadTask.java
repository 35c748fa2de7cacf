/*
 * Stand-in for the Tencent COS SDK (com.tencent.cos.xml, not served): one upload, run on its own
 * thread once started by TransferManager.
 */
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;

/**
 * 上传任务：在后台线程上传。调用方在 upload() 返回后才设置结果回调，所以结果若先出来，
 * 就在回调设置时补发，每个结果只回调一次。
 */
public class COSXMLUploadTask extends COSXMLTask {

    /** 上传结果，accessUrl 为对象的访问地址. */
    public static class COSXMLUploadTaskResult extends CosXmlResult {
    }

    interface Upload {
        String run(COSXMLUploadTask task) throws CosXmlClientException, CosXmlServiceException;
    }

    private final CosXmlRequest request;
    private COSXMLUploadTaskResult result;
    private CosXmlClientException clientException;
    private CosXmlServiceException serviceException;
    private boolean finished = false;
    private boolean delivered = false;

    COSXMLUploadTask(CosXmlRequest request) {
        this.request = request;
    }

    void start(final Upload upload) {
        new Thread(() -> {
            changeState(TransferState.IN_PROGRESS);
            COSXMLUploadTaskResult r = null;
            CosXmlClientException ce = null;
            CosXmlServiceException se = null;
            try {
                r = new COSXMLUploadTaskResult();
                r.accessUrl = upload.run(this);
            } catch (CosXmlClientException e) {
                ce = e;
            } catch (CosXmlServiceException e) {
                se = e;
            }
            changeState(ce == null && se == null ? TransferState.COMPLETED : TransferState.FAILED);
            synchronized (this) {
                result = r;
                clientException = ce;
                serviceException = se;
                finished = true;
            }
            deliver();
        }, "cos-upload").start();
    }

    @Override
    public void setCosXmlResultListener(CosXmlResultListener listener) {
        super.setCosXmlResultListener(listener);
        deliver();
    }

    private void deliver() {
        CosXmlResultListener l;
        synchronized (this) {
            l = resultListener;
            if (!finished || delivered || l == null) {
                return;
            }
            delivered = true;
        }
        if (clientException == null && serviceException == null) {
            l.onSuccess(request, result);
        } else {
            l.onFail(request, clientException, serviceException);
        }
    }

    private void changeState(TransferState state) {
        TransferStateListener l = stateListener;
        if (l != null) {
            l.onStateChanged(state);
        }
    }
}
