/*
 * Shows a bottom popup that records a voice message from the moment it is created. On touch
 * release it sends or discards the message, depending on whether the finger ended above the button
 * area. onCreate configures the VoiceWaveView, starts the cleanup of hour-old temp files and calls
 * startRecording; amplitude callbacks from the recorder feed scaled levels into the wave.
 * onTouchEvent compares the finger with the top edge of buttonLayout: it switches the layout's
 * background while the finger moves, and on release calls finishRecording(true) or finishAndSend.
 * A one-minute DelayTimer stops recording and asks whether to send, and its maxDurationReached
 * flag makes later releases do nothing.
 */
package com.renvovan.rainbowchat.widgt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.selsatec.android.DelayTimer;
import com.selsatec.android.VoiceRecorder;
import android.app.AlertDialog;
import com.lxj.xpopup.core.BottomPopupView;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_root.sendvoice.SendVoiceHelper;
import com.renvovan.rainbowchat.logic.chat_root.sendvoice.SendVoiceProcessor;
import com.renvovan.rainbowchat.logic.chat_root.sendvoice.SendVoiceWrapper;

import app.util.AppLog;

import files.FileUtil;

import java.io.File;


/**
 * 发送录音语音的弹出操作面板的View。
 */
public class SendChatVoicePopupNew extends BottomPopupView {
    private static final String TAG = SendChatVoicePopupNew.class.getSimpleName();

    private VoiceRecorder voiceRecorder;
    /**
     * Set by startRecording and cleared by finishRecording and finishAndSend; onPostExecute reads
     * it to detect a start that completed after the user had already let go.
     */
    private boolean recording;
    private LinearLayout buttonLayout;
    private final Activity activity;
    private VoiceWaveView waveView;
    private DelayTimer maxDurationTimer;
    private String senderId = "";
    private final String receiverId;
    /**
     * Written in the timer callback and read in onTouchEvent; nothing here resets it, so once true
     * it stays true for the popup's life.
     */
    private volatile boolean maxDurationReached = false;

    /**
     * context builds the popup; context1 is used for dialogs, the recorder, file paths and
     * strings; s is the receiver id.
     */
    public SendChatVoicePopupNew(@NonNull Context context, Activity context1, String s, String senderId) {
        super(context);
        this.activity = context1;
        this.receiverId = s;
        this.senderId = senderId;
    }

    private void finishRecording(boolean deleted) {
        recording = false;

        // With deleted true, the recorder is stopped and its file passed on for removal before the
        // popup closes.
        if (deleted) {
            stopAndGetPath(true);
        }

        closePopup();
    }

    private void closePopup() {
        SendChatVoicePopupNew.this.dismiss();
    }

    /**
     * 发送已录制好的语音文件
     *
     * @param voiceFilePath 完整的语音文件全路径文件
     */
    private void sendRecordedVoice(String voiceFilePath) {
        // A null path is only logged at verbose level, so the user sees no message.
        if (voiceFilePath != null) {
            // The duration is read from the recorder after it has been stopped.
            SendVoiceProcessor processor = new SendVoiceProcessor(activity, this.senderId, this.receiverId, voiceFilePath, voiceRecorder.getDuration());
            processor.doSend();
        } else
            AppLog.logVerbose(TAG, activity.getString(R.string.chat_sendvoice_voice_file_invalid));
    }

    /**
     * 启动语音录制的最长时间倒计时器
     */
    @SuppressLint("HandlerLeak")
    private void startMaxDurationTimer() {
        cancelMaxDurationTimer();
        // 60 * 1000 is 60000 ms, the one-minute limit for a single recording.
        maxDurationTimer = new DelayTimer(60 * 1000) {
            @Override
            protected void fireRun() {
                // Stops the recorder but keeps the file, so the dialog's send button can still
                // send it.
                String voiceFilePath = stopAndGetPath(false);
                // Once set, a finger lifted while the dialog is showing does not send or cancel a
                // second time.
                maxDurationReached = true;
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.general_prompt)
                        .setMessage(activity.getString(R.string.chat_playvoice_send_for_at_max_hint))
                        .setPositiveButton(R.string.chat_playvoice_send_for_at_max, new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                closePopup();
                                sendRecordedVoice(voiceFilePath);
                            }
                        })
                        .setNegativeButton(R.string.general_cancel, new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                closePopup();
                                finishRecording(false);
                            }
                        })
                        .show();
            }
        };
        // The countdown begins with this start call.
        maxDurationTimer.start();
    }

    /**
     * 停止录制。
     *
     * @param deleteRecordedFile 是否同时删除已录制的（全路径）语音文件
     * @return 返回已录制的（全路径）语音文件
     */
    private String stopRecording(boolean deleteRecordedFile) {
        // cancel timer 如果还有的话
        cancelMaxDurationTimer();
        // if recording then stop & reset
        String voiceFileForSend = null;
        // When the recorder is idle this returns null; when stopping throws, it also returns null
        // and skips the file step.
        if (voiceRecorder.isRecording()) {
            try {
                voiceFileForSend = voiceRecorder.stop();// 停止录制
            } catch (Exception e) {
                AppLog.logDebug(TAG, "停止录音时出错了：" + e.getMessage() + "(" + voiceFileForSend + ")");
                return null;
            }

            // When deletion is asked for, the path goes to FileUtil.scanFile; a failure there is
            // only logged and the path is still returned.
            if (deleteRecordedFile)
                try {
                    // 把卡上的语音文件也删除
                    FileUtil.scanFile(voiceFileForSend);
                } catch (Exception e) {
                    AppLog.logDebug(TAG, e.getMessage());
                }
        }
        return voiceFileForSend;
    }

    private void cancelMaxDurationTimer() {
        // cancel timer 如果还有的话
        if (maxDurationTimer != null) {
            maxDurationTimer.stop();
            // Clearing the field makes later calls do nothing until a new timer is created.
            maxDurationTimer = null;
        }
    }

    /**
     * 清理过期的临时语音文件。
     *
     * @param context             上下文对象
     * @param fileLiveTimeForMill 临时语音文件最大生存时间，超过这个生存期即被删除（单位：毫秒）
     * @param tempPrefix          需要手动清理的语音文件名开头字符串（必须一致）
     */
    public static void cleanExpiredTempVoices(Context context, long fileLiveTimeForMill, final String tempPrefix) {
        try {
            File voiceDir = new File(SendVoiceHelper.getSendVoiceSavedDir(context));
            if (voiceDir.exists()) {
                File[] tempFiles = voiceDir.listFiles(new SendVoiceWrapper.TempVoiceFilter(tempPrefix));// 得到所有带指定前缀的语音文件
                // 临时语音文件不为空，则开始“过期文件”的检测逻辑
                if (tempFiles != null && tempFiles.length > 0) {
                    for (File tempFile : tempFiles) {
                        // 这里其实不加文件存在判断也不会有问题的，就是保险点
                        if (tempFile.isFile() && tempFile.exists()) {
                            long now = System.currentTimeMillis();
                            // Age is measured from the last modification; with a 3600000 ms limit,
                            // a file modified 3700000 ms ago is deleted and one modified 1000 ms
                            // ago is kept.
                            long tempFileLiveTimeForMill = (now - tempFile.lastModified());
                            // 文件创建到现在已经经历时长超过最大生存时长，则删除它
                            if (tempFileLiveTimeForMill >= fileLiveTimeForMill) {
                                AppLog.logVerbose(TAG, "文件" + tempFile.getAbsolutePath() + "距今已" + tempFileLiveTimeForMill + "毫秒" +
                                        "(超过了最大生存期" + fileLiveTimeForMill + ")了，即将被删除！");
                                tempFile.delete();
                            } else
                                // 存活时间未达到最大允许存活期，则不需要删除该文件
                                AppLog.logVerbose(TAG, "文件" + tempFile.getAbsolutePath() + "距今只有" + tempFileLiveTimeForMill + "毫秒" +
                                        "(没有超过最大生存期" + fileLiveTimeForMill + ")，无需被删除.");
                        }
                    }
                }
            }
        } catch (Exception e) {
            // An exception ends the whole pass, so files after the failing one wait for the next
            // call.
            AppLog.logVerbose(TAG, "清理目录" + SendVoiceHelper.getSendVoiceSavedDir(context) + "下的临时语音文件时出错了，" + e.getMessage());
        }
    }

    /**
     * 开启清理过期的临时语音文件异步Task。
     *
     * @param context              上下文对象
     * @param fileLiveTimeForMillEx 临时语音文件最大生存时间，超过这个生存期即被删除（单位：毫秒）
     * @param tempPrefix           需要手动清理的语音文件名开头字符串（必须一致）
     */
    public static void cleanTempVoicesAsync(final Context context, final long fileLiveTimeForMillEx, final String tempPrefix) {
        // Runs the cleanup on an AsyncTask worker thread and returns no result, so the caller
        // never waits on file I/O.
        AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                cleanExpiredTempVoices(context, fileLiveTimeForMillEx, tempPrefix);
                return null;
            }
        };
        task.execute();
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.chat_send_voice_layout_new;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        // The top edge of this layout on screen is the line onTouchEvent uses to tell a cancel
        // from a send.
        buttonLayout = findViewById(R.id.ll_bt);
        waveView = findViewById(R.id.voiceWaveView0);
        waveView.setWaveMode(WaveMode.LEFT_RIGHT);
        waveView.setLineWidth(2);
        waveView.setLineSpace(5);
        waveView.setDuration(200);
        // The recorder must exist before startRecording runs, because the task's onPreExecute uses
        // it immediately.
        initRecorder();

        // 清理存在超过1小时的临时语音文件
        cleanTempVoicesAsync(activity, 1 * 60 * 60 * 1000, "temp_");

        // Recording begins as soon as the popup is built, without a separate button press.
        startRecording();
    }

    protected void initRecorder() {
        voiceRecorder = new VoiceRecorder(activity) {
            @Override
            protected void volumnCaptured(int amplitude) {
                // Each captured level is scaled into the range 1 to 100, added to the wave, and
                // the wave is started again.
                int scaledAmplitude = scaleAmplitude(amplitude);
                AppLog.logVerbose(TAG, "volumn:" + amplitude + ",scaleAmplitude:" + scaledAmplitude);
                waveView.addAmplitude(scaledAmplitude, 23);
                waveView.start();
            }

            @Override
            protected void durationChanged(long duration) {

            }
        };

    }

    public int scaleAmplitude(int volumn) {
        // The level is divided by 230, capped at 100 and raised to at least 1. For example, 11500
        // gives 50, 30000 gives 100, and 100 or any negative value gives 1.
        int scaled = volumn / 230 > 100 ? 100 : volumn / 230;

        if (scaled <= 0)
            scaled = 1;
        return scaled;
    }

    public void finishAndSend() {
        if (recording) {
            // Clearing the flag first means a start that is still in progress will find it false
            // and discard its own file.
            recording = false;
            String voiceFilePath = stopAndGetPath(false);
            closePopup();
            sendRecordedVoice(voiceFilePath);
        }
    }

    @SuppressLint("StaticFieldLeak")
    public void startRecording() {
        // Set before the task runs, so onPostExecute can tell whether the user has let go in the
        // meantime.
        recording = true;

        AsyncTask<Object, Boolean, Boolean> task = new AsyncTask<Object, Boolean, Boolean>() {
            @Override
            protected Boolean doInBackground(Object... args) {
                // The file name uses the temp_ prefix plus the current millisecond time, the same
                // prefix the cleanup in onCreate looks for.
                try {
                    // 录制文件的全路径名
                    final String voiceFilePath = SendVoiceHelper.getSendVoiceSavedDirHasSlash(activity)
                            + SendVoiceHelper.constructVoiceFileName("temp_" + System.currentTimeMillis());
                    // 开始录制
                    voiceRecorder.start(voiceFilePath);

                    return true;
                } catch (Exception e) {
                    AppLog.logDebug(TAG, "开启录音时出错了：" + e.getMessage());
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // false means building the path or starting the recorder failed.
                if (result != null && result && !recording) {
                    // The start succeeded, but the user had already released or cancelled, so the
                    // new recording is stopped and its file removed.
                    stopAndGetPath(true);
                } else if (result != null && !result) {
                    // Cancelling the timer started in onPreExecute keeps the timeout dialog from
                    // also appearing.
                    cancelMaxDurationTimer();

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(R.string.general_prompt)
                            .setMessage(activity.getString(R.string.chat_sendvoice_startup_recorder_faild))
                            .setPositiveButton(R.string.general_yes, new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    stopAndGetPath(true);
                                    closePopup();
                                }
                            })
                            .show();
                }
            }

            @Override
            protected void onPreExecute() {
                // Stopping any leftover recording and zeroing the duration happens on the UI
                // thread before the background start.
                stopRecording(false);
                voiceRecorder.resetDuration();

                // 启动语音录制的最长时间倒计时器
                startMaxDurationTimer();
            }
        };

        task.execute();
    }

    /**
     * Returns the path from stopRecording, or null when nothing was recording.
     */
    public String stopAndGetPath(boolean withRecordFileAlsoRemove) {
        String voiceFilePath = stopRecording(withRecordFileAlsoRemove);
        resetRecordingState(false);
        return voiceFilePath;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        getY();
        // The raw Y is in screen coordinates, the same system getLocationOnScreen uses, so the two
        // values can be compared directly.
        float moveDistance = event.getRawY();
        int[] buttonLocation = new int[2];
        buttonLayout.getLocationOnScreen(buttonLocation);
        float relativeTop = buttonLocation[1];
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                if (moveDistance < relativeTop) {
                    // While the finger is above the top edge, the layout shows the cancel
                    // background; on or below the edge, it shows the normal one.
                    buttonLayout.setBackgroundResource(R.drawable.voice_cancel_bg);
                } else {
                    buttonLayout.setBackgroundResource(R.drawable.voice_bt_bg);
                }
                break;
            case MotionEvent.ACTION_UP:
                // After the timeout the dialog makes the decision, so a release is consumed
                // without action.
                if (maxDurationReached) {
                    return true;
                }
                // For example, with the top edge at 1500 px, lifting at 1400 cancels and removes
                // the file, while lifting at 1600 sends.
                if (moveDistance < relativeTop) {
                    finishRecording(true); // 滑动到按钮区域外，取消录音
                } else {
                    finishAndSend();
                }
                break;
        }

        // Returning true for every action keeps the MOVE and UP events coming to this view.
        return true;
    }

    private void resetRecordingState(boolean removeRecordedFile) {
    }
}
