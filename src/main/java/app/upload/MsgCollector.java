/*
 * Collects report records for upload in a shared singleton: add puts records in a pending list,
 * restore puts records from a failed upload into a synchronized cache, and drain empties both into
 * one returned list for the uploader to send. A separate synchronized upload queue receives copies
 * of pending and cached records and is emptied through clearQueue.
 */
package app.upload;

import report.ReportData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import logging.Logger2;

public class MsgCollector {

    // 单例对象
    public static MsgCollector instance = new MsgCollector();

    public static MsgCollector getInstance() {
        return instance;
    }

    private List<ReportData> pendingList = new ArrayList<>();
    private List<ReportData> drainedList = new ArrayList<>();
    private List<ReportData> cachedList = Collections.synchronizedList(new ArrayList<ReportData>());
    private List<ReportData> uploadQueue = Collections.synchronizedList(new ArrayList<ReportData>());
    private boolean active = true;


    public void clearQueue() {
        this.uploadQueue.clear();
    }

    /**
     * Appends under the instance lock, then copies the whole pending list into the upload queue.
     */
    public synchronized void add(ReportData reportData) {
        this.pendingList.add(reportData);
        this.refreshQueue();
    }

    public synchronized void restore(List<ReportData> reportDataList) {
        Logger2.info("PGY_MsgCollector", reportDataList.size() + "");
        cachedList.addAll(reportDataList);
        uploadQueue.addAll(cachedList);
    }


    //完善队列
    public synchronized void refreshQueue() {
        //把待上传数据添加到上传队列
        uploadQueue.addAll(getInstance().getPending());
    }

    public List<ReportData> getPending() {
        return this.pendingList;
    }

    //待上传的消息队列
    public synchronized List<ReportData> drain() {
        this.drainedList.clear();
        this.drainedList.addAll(this.pendingList);
        if (cachedList.size() > 0) {
            this.drainedList.addAll(cachedList);
        }
        this.pendingList.clear();
        this.cachedList.clear();
        return this.drainedList;
    }

    /**
     * 获取即将上传的报文队列
     */
    public List<ReportData> getQueue() {
        return uploadQueue;
    }
}
