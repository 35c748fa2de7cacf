/*
 * Stand-in for zxing-lite's CaptureActivity (com.king.zxing): the served zxing-lite 3.2.0 has no
 * such class. This machine has no camera preview, so the scan screen yields no result by itself;
 * subclasses decode pictures the user picks.
 */
package com.king.zxing;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.Result;
import com.king.camera.scan.analyze.Analyzer;

/**
 * 扫码界面基类：onCreate 时先设置 getLayoutId() 的布局，再调用 initCameraScan()，子类在其中通过 getCameraScan() 设置扫码选项。
 */
public class CaptureActivity extends AppCompatActivity {

    private CameraScanSettings cameraScan;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = getLayoutId();
        if (layoutId != 0)
            setContentView(layoutId);
        initCameraScan();
    }

    /** 扫码界面的布局；子类覆盖以提供自己的布局（0 表示不设置）. */
    public int getLayoutId() {
        return 0;
    }

    /** 创建扫码设置；子类覆盖时先调用 super. */
    public void initCameraScan() {
        cameraScan = new CameraScanSettings();
    }

    public CameraScanSettings getCameraScan() {
        return cameraScan;
    }

    /** 扫码选项：提示音、振动、触摸缩放与图像分析器. */
    public static class CameraScanSettings {
        private boolean playBeep;
        private boolean vibrate;
        private boolean needTouchZoom;
        private Analyzer<Result> analyzer;

        public CameraScanSettings setPlayBeep(boolean playBeep) {
            this.playBeep = playBeep;
            return this;
        }

        public CameraScanSettings setVibrate(boolean vibrate) {
            this.vibrate = vibrate;
            return this;
        }

        public CameraScanSettings setNeedTouchZoom(boolean needTouchZoom) {
            this.needTouchZoom = needTouchZoom;
            return this;
        }

        public CameraScanSettings setAnalyzer(Analyzer<Result> analyzer) {
            this.analyzer = analyzer;
            return this;
        }
    }
}
