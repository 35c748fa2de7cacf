/*
 * Activity that runs a centered crop with no user interaction. onCreate loads the source image and
 * cuts the largest centered region that matches aspectX:aspectY. It can then scale that region to
 * outputX by outputY, compress it to the chosen output and finish with a result Intent. loadSource
 * tries the image-path file before the Intent's data Uri. A failure either to load or to save ends
 * the activity with RESULT_CANCELED.
 */
package com.selsatec.android.widget.cropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 图片裁剪界面（MediaPicker.cropImage 启动）：按 aspectX:aspectY 从原图中间取最大区域，
 * 缩放到 outputX × outputY 后以 outputFormat 保存（有 MediaStore.EXTRA_OUTPUT 时写到该 Uri，
 * 否则覆盖 image-path 原图），结果 Intent 中带回 image-path。
 */
public class CropImage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        String imagePath = in.getStringExtra("image-path");
        Bitmap src = loadSource(in.getData(), imagePath);
        // With no source bitmap there is nothing to crop, so the activity cancels and finishes
        // before it reads any crop extras.
        if (src == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        int aspectX = in.getIntExtra("aspectX", 0), aspectY = in.getIntExtra("aspectY", 0);
        int w = src.getWidth(), h = src.getHeight();
        int cw = w, ch = h;
        // If either aspect value is 0 or negative, the crop is the whole image. Worked example:
        // w=4000, h=3000 and aspect 1:1 give 4000 > 3000, so cw becomes 3000 and ch stays 3000.
        // The long casts keep the cross-multiplication from overflowing.
        if (aspectX > 0 && aspectY > 0) {
            // 取原图中按比例能容纳的最大区域
            if ((long) w * aspectY > (long) h * aspectX) {
                cw = h * aspectX / aspectY;
            } else {
                ch = w * aspectY / aspectX;
            }
        }
        // The offsets center the region. In the example above, x = (4000-3000)/2 = 500 and y = 0.
        Bitmap cropped = Bitmap.createBitmap(src, (w - cw) / 2, (h - ch) / 2, cw, ch);
        int outputX = in.getIntExtra("outputX", 0), outputY = in.getIntExtra("outputY", 0);
        // Scaling happens only when both outputs are positive and scale is not false. The target
        // size ignores the crop's aspect, so an outputX:outputY that differs from aspectX:aspectY
        // stretches the image.
        if (outputX > 0 && outputY > 0 && in.getBooleanExtra("scale", true)) {
            cropped = Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
        }

        // The output format defaults to JPEG. outputFormat must exactly match a CompressFormat
        // constant name such as "PNG". Any other name throws inside valueOf, is caught, and leaves
        // JPEG in place.
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        String fmt = in.getStringExtra("outputFormat");
        if (!TextUtils.isEmpty(fmt)) {
            try {
                format = Bitmap.CompressFormat.valueOf(fmt);
            } catch (IllegalArgumentException ignored) {
            }
        }

        Uri saveUri = in.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // try-with-resources closes the stream after compress. Without EXTRA_OUTPUT the source
        // file at imagePath is overwritten. A null imagePath makes the FileOutputStream
        // constructor throw, and that exception ends in the cancel branch below.
        try (OutputStream out = saveUri != null
                ? getContentResolver().openOutputStream(saveUri)
                : new FileOutputStream(imagePath)) {
            cropped.compress(format, 90, out);
        } catch (Exception e) {
            android.util.Log.w("CropImage", "裁剪结果保存失败", e);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        Intent result = new Intent();
        // image-path is returned even when the output was written to saveUri instead of that file.
        result.putExtra("image-path", imagePath);
        if (saveUri != null) {
            result.setData(saveUri);
        }
        if (in.getBooleanExtra("return-data", false)) {
            result.putExtra("data", cropped);
        }
        setResult(RESULT_OK, result);
        finish();
    }

    /** 优先读原图路径，没有时读 Intent 的 Uri. */
    private Bitmap loadSource(Uri uri, String imagePath) {
        // decodeFile returns null for a missing or undecodable file, and in that case the method
        // falls through to the Uri.
        if (!TextUtils.isEmpty(imagePath)) {
            Bitmap bmp = BitmapFactory.decodeFile(imagePath);
            if (bmp != null) {
                return bmp;
            }
        }
        if (uri != null) {
            try (InputStream is = getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(is);
            } catch (Exception e) {
                // A failure to open the Uri is logged and the method returns null. decodeStream
                // can also return null when the data is not an image.
                android.util.Log.w("CropImage", "原图读取失败：" + uri, e);
            }
        }
        return null;
    }
}
