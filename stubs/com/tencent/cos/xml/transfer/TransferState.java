/*
 * Stand-in for the Tencent COS SDK (com.tencent.cos.xml, not served): an upload task's state.
 */
package com.tencent.cos.xml.transfer;

/** 上传任务状态. */
public enum TransferState {
    WAITING, IN_PROGRESS, COMPLETED, FAILED
}
