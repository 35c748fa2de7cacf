/*
 * Stand-in for the Tencent COS SDK (com.tencent.cos.xml, not served): the task state callback.
 */
package com.tencent.cos.xml.transfer;

/** 任务状态变化回调. */
public interface TransferStateListener {
    void onStateChanged(TransferState state);
}
