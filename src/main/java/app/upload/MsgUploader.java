/*
 * Sends report records to a collection endpoint as JSON. start sets up a timer that repeatedly
 * calls uploadPending, which drains the collector; upload sends a single record directly. Both
 * paths clear the collector's upload queue, stamp the configured user id on each record when one
 * is set, serialize, and hand the list to the network uploader. That uploader's error-with-data
 * callback returns failed records to the collector cache, so the next drain retries them.
 */
package app.upload;

import config.FeatureFlags;

import android.util.Log;

import report.ReportData;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import network.UpdateChecker;
import logging.Logger2;
import helpers.ReportFactory;
import helpers.ReportJsonSerializer;
import callback.UploadCallback;

public class MsgUploader {


    //上传消息两次消息上传间隔时间
    private static int intervalSeconds = 5;

    private static Timer uploadTimer;

    /**
     * Schedules uploadPending with no initial delay and then at a fixed interval on the timer's
     * own background thread.
     */
    public static void start() {
        Log.d("PGY_MsgProcessor", "Data upload initialized化");
        uploadTimer = new Timer();
        uploadTimer.schedule(new TimerTask() {
            public void run() {
                //将报文封装成功JSON格式字符串并上传
                MsgUploader.uploadPending();
            }
        }, 0, intervalSeconds * 1000);
    }

    public static void upload(ReportData reportData) {

        List<ReportData> pendingList = new ArrayList<>();
        pendingList.add(reportData);
        MsgCollector.getInstance().clearQueue();

        //如果在FeatureFlags中配置了userId ,则给每条报文添加userId
        if (FeatureFlags.getUserId() != 0) {
            for (ReportData entity : pendingList) {
                entity.setUserId(ReportFactory.formatUserId(FeatureFlags.getUserId()));
            }
        }

        String requestBody = ReportJsonSerializer.toJson(pendingList);
        Logger2.debug("PGY_MsgProcessor", "请求数据包-->" + requestBody);
        UpdateChecker.getInstance().upload(
                "https://collecter.frontjs.com/",
                requestBody,
                pendingList, new UploadCallback() {
                    @Override
                    public void onSuccess(String requestBody) {
                    }

                    @Override
                    public void onError(Exception exception) {
                    }

                    @Override
                    public void onErrorWithData(Exception exception, List<ReportData> tempQueue) {
                        // Only a non-empty list of failed records is restored; success and plain
                        // errors change nothing.
                        if (tempQueue != null && tempQueue.size() > 0) {
                            //数据恢复
                            MsgCollector.getInstance().restore(tempQueue);
                        }
                    }
                });
    }


    /**
     * 封装成功JSON格式字符串并上传
     */
    public static void uploadPending() {
        // The returned list is the collector's reused drain list, holding pending records followed
        // by restored ones.
        List<ReportData> pendingList = MsgCollector.getInstance().drain();
        MsgCollector.getInstance().clearQueue();
        // With nothing drained, the tick logs and ends without a network call.
        if (pendingList.size() == 0) {
            Logger2.debug("PGY_MsgProcessor", "无请求数据包------------------------------------------>");
            return;
        }

        //如果在FeatureFlags中配置了userId ,则给每条报文添加userId
        if (FeatureFlags.getUserId() != 0) {
            for (ReportData entity : pendingList) {
                entity.setUserId(ReportFactory.formatUserId(FeatureFlags.getUserId()));
            }
        }

        String requestBody = ReportJsonSerializer.toJson(pendingList);
        Logger2.debug("PGY_MsgProcessor", "请求数据包-->" + requestBody);
        // Uses the same endpoint and callback handling as upload, so failures here also feed the
        // cache for the next timer tick.
        UpdateChecker.getInstance().upload(
                "https://collecter.frontjs.com/",
                requestBody,
                pendingList, new UploadCallback() {
                    @Override
                    public void onSuccess(String requestBody) {
                    }

                    @Override
                    public void onError(Exception exception) {
                    }

                    @Override
                    public void onErrorWithData(Exception exception, List<ReportData> tempQueue) {
                        if (tempQueue != null && tempQueue.size() > 0) {
                            //数据恢复
                            MsgCollector.getInstance().restore(tempQueue);
                        }
                    }
                });
    }
}
