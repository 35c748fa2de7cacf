/*
 * Stand-in for the audio/video engine SDK (com.vc.core, not served): the real-time voice engine.
 * This machine sends no audio: the controller keeps the engine state the callers drive.
 */
package com.vc.core;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

/**
 * 音视频引擎控制器：init → initAudio → startAudio，结束时 uninit。
 */
public class VcController {

    private static final String TAG = "VcController";

    private Context context;
    private boolean audioReady = false;
    private boolean audioRunning = false;

    /** 引擎初始化. */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        Log.i(TAG, "音视频引擎已初始化");
    }

    /** 音频初始化：引擎已初始化且系统有音频服务时返回 true. */
    public boolean initAudio(Context context, int mode) {
        if (this.context == null) {
            this.context = context.getApplicationContext();
        }
        audioReady = context.getSystemService(Context.AUDIO_SERVICE) instanceof AudioManager;
        Log.i(TAG, "音频初始化（模式 " + mode + "）：" + (audioReady ? "成功" : "失败"));
        return audioReady;
    }

    /** 开始音频采集与播放. */
    public void startAudio() {
        if (audioReady) {
            audioRunning = true;
            Log.i(TAG, "音频已开始");
        }
    }

    /** 引擎反初始化，停止音频. */
    public void uninit() {
        if (audioRunning) {
            Log.i(TAG, "音频已停止");
        }
        audioRunning = false;
        audioReady = false;
        context = null;
    }
}
