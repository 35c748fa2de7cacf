/*
 * Watches frame pacing with a Choreographer callback that re-posts itself every frame. When the
 * page-stall feature flag is on and the stall is long enough, it queues a report on MsgCollector.
 * Each callback passes the time since the previous frame to FrameMonitor, then reads back a block
 * duration to compare with FeatureFlags.blockThreshold. Choreographer.getInstance() belongs to the
 * calling thread and needs a Looper there. Each call to startFrameMonitor starts another
 * independent callback chain.
 */
package perf.block;

import config.FeatureFlags;

import android.os.Build;
import android.view.Choreographer;

import model.ReportData;
import model.ReportRequest;
import model.ReportTiming;

import com.pgyer.pgyersdk.pgyerenum.Features;

import app.upload.MsgCollector;

import logging.Logger2;
import util.ReportBuilder;
import util.ReportJsonSerializer;
import util.FrameMonitor;

public class BlockDetector {
    private static String TAG = "PGY_BlockDetectByChoreographer";
    public static String getTag(){
        return TAG;
    }

    public static void startFrameMonitor() {
        // Below Jelly Bean no callback is posted, so no stall is ever reported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Choreographer.getInstance().postFrameCallback(new Choreographer.FrameCallback() {
                // These fields keep their values between frames because the same callback object
                // is posted again each time.
                public long lastFrameNanos = 0;
                public float frameDiffMs = 0;
                //帧回调
                @Override
                public void doFrame(long l) {
                    // The first frame has no predecessor, so frameDiffMs stays 0 and is skipped
                    // below; e.g. timestamps 1,000,000,000 ns and 1,016,666,667 ns give 16.67 ms.
                    if (lastFrameNanos != 0){
                        //此刻生成的帧与上帧相距时间差
                        frameDiffMs = (l - lastFrameNanos) / 1000000f;
                    }
                    lastFrameNanos = l;

                    if (frameDiffMs != 0) {
                        FrameMonitor.onFrame(frameDiffMs);

                        float diffMs = FrameMonitor.getBlockDuration();
                        if (FeatureFlags.isEnabled(Features.APP_PAGE_CATON)) {
                            // A block duration of -1 is never reported, and only values strictly
                            // above the threshold are; e.g. with a threshold of 200, a duration of
                            // 200 is skipped and 250 is reported.
                            if (diffMs != -1 && diffMs > FeatureFlags.blockThreshold) {
                                Logger2.log("diffMs-----333------>",  diffMs + "");
                                ReportRequest reportRequest = new ReportRequest();
                                reportRequest.setType(1281);
                                ReportTiming reportTiming = new ReportTiming();
                                reportTiming.setDuration(diffMs);
                                reportRequest.setTiming(reportTiming);
                                ReportData reportData = ReportBuilder.build(1280, reportRequest);
                                Logger2.log(TAG, "生成一条APP页面卡顿数据：" + ReportJsonSerializer.toJson(reportData));
                                MsgCollector.getInstance().add(reportData);
                            }
                        }
                    }
                    // A frame callback runs once per post, so without this re-post monitoring
                    // would stop after the first frame.
                    Choreographer.getInstance().postFrameCallback(this);
                }
            });
        }
    }
}
