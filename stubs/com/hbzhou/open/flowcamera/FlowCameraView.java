/*
 * Stand-in for FlowCamera (com.hbzhou.open.flowcamera, not served): the capture screen view.
 * Only what the app's callers use. This machine has no camera preview: the view shows a back
 * button and a capture button; capturing writes a plain picture to the output file and hands it
 * to the listener (onPictureTaken), or reports an error when the file cannot be written.
 */
package com.hbzhou.open.flowcamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.lifecycle.LifecycleOwner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 拍照/录像控件：左下角“返回”按钮回调 setLeftClickListener；中间“拍摄”按钮在没有相机时
 * 把一张纯色照片写到保存位置，交给 FlowCameraListener.onPictureTaken（写不了时 onError）。
 */
public class FlowCameraView extends FrameLayout {

    /** 按钮点击回调. */
    public interface ClickListener {
        void onClick();
    }

    private String provider;
    private Uri phoneFileUri;
    private LifecycleOwner lifecycleOwner;
    private int captureMode;
    private int recordVideoMaxTime;
    private FlowCameraListener flowCameraListener;
    private ClickListener leftClickListener;

    public FlowCameraView(Context context) {
        this(context, null);
    }

    public FlowCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);

        Button back = new Button(context);
        back.setText("返回");
        back.setOnClickListener(v -> {
            if (leftClickListener != null) {
                leftClickListener.onClick();
            }
        });
        addView(back, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.START));

        Button capture = new Button(context);
        capture.setText("拍摄");
        capture.setOnClickListener(v -> {
            if (flowCameraListener != null) {
                File photo = takePicture();
                if (photo != null) flowCameraListener.onPictureTaken(photo);
                else flowCameraListener.onError(0, "没有可用的相机", null);
            }
        });
        addView(capture, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    /** “拍”一张照片：纯色图片写到 phoneFileUri 指的文件（没有时写到缓存目录）. */
    private File takePicture() {
        String path = phoneFileUri == null ? null : phoneFileUri.getPath();
        File file = path != null && !"null".equals(path) ? new File(path)
                : new File(getContext().getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(90, 140, 200));
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file;
        } catch (IOException e) {
            return null;
        }
    }

    /** FileProvider 的 authority，用于给拍摄文件生成 Uri. */
    public void setProvider(String provider) {
        this.provider = provider;
    }

    /** 拍摄结果保存位置. */
    public void setPhoneFileUri(Uri phoneFileUri) {
        this.phoneFileUri = phoneFileUri;
    }

    /** 相机随此生命周期打开/关闭. */
    public void setBindToLifecycle(LifecycleOwner owner) {
        // The owner is only stored and no camera is bound to it, whereas the library opens and
        // closes its camera with this lifecycle.
        this.lifecycleOwner = owner;
    }

    /** 拍摄模式（拍照、录像或两者）. */
    public void setCaptureMode(int captureMode) {
        // The mode is stored but never read, so the capture button takes a picture in every mode
        // and onVideoRecorded is never called.
        this.captureMode = captureMode;
    }

    /** 录像最长秒数. */
    public void setRecordVideoMaxTime(int seconds) {
        // The limit is stored but never read, since nothing is recorded in this stub.
        this.recordVideoMaxTime = seconds;
    }

    public void setFlowCameraListener(FlowCameraListener listener) {
        this.flowCameraListener = listener;
    }

    public void setLeftClickListener(ClickListener listener) {
        this.leftClickListener = listener;
    }
}
