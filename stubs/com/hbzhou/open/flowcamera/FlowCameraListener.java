/*
 * Stand-in for FlowCamera (com.hbzhou.open.flowcamera, not served): the capture result callback.
 */
package com.hbzhou.open.flowcamera;

import java.io.File;

/** 拍摄结果回调. */
public interface FlowCameraListener {

    /** 录像完成. */
    void onVideoRecorded(File videoFile, long duration, boolean reachedMaxRecordTime);

    /** 拍照完成. */
    void onPictureTaken(File imageFile);

    /** 拍摄出错. */
    void onError(int videoCaptureError, String message, Throwable cause);
}
