/*
 * Stand-in for the uuzuche zxing library (com.uuzuche.lib_zxing, not served): code decoding
 * helpers. Decoding is real, with com.google.zxing:core.
 */
package com.uuzuche.lib_zxing.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * 扫码工具：识别图片文件中的二维码/条码，设置扫码界面布局，开关闪光灯。
 */
public class CodeUtils {

    /** 扫码界面布局在 Fragment 参数中的键. */
    static final String LAYOUT_ID = "layout_id";

    private static boolean lightOn = false;

    /** 识别结果回调. */
    public interface AnalyzeCallback {
        void onAnalyzeSuccess(Bitmap bitmap, String result);

        void onAnalyzeFailed();
    }

    /** 识别 path 指向的图片，结果交给 callback. */
    public static void analyzeBitmap(String path, AnalyzeCallback callback) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // 大图先缩小，长边不超过 1024
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > 1024) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        String text = decode(bitmap);
        if (callback == null) {
            return;
        }
        if (text != null) {
            callback.onAnalyzeSuccess(bitmap, text);
        } else {
            callback.onAnalyzeFailed();
        }
    }

    /** 让扫码 Fragment 使用调用方的布局. */
    public static void setFragmentArgs(CaptureFragment captureFragment, int layoutId) {
        if (captureFragment == null || layoutId == -1) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt(LAYOUT_ID, layoutId);
        captureFragment.setArguments(bundle);
    }

    /** 打开或关闭闪光灯（本机无相机时只记录开关状态）. */
    public static void isLightEnable(boolean isEnable) {
        // This stub only stores the flag, while the real library switches the camera flashlight on
        // or off.
        lightOn = isEnable;
    }

    static String decode(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        try {
            Result r = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))));
            return r.getText();
        } catch (Exception e) {
            return null;
        }
    }
}
