/*
 * Starts the screens that let the user pick, crop, photograph or record media. Each result comes
 * back through the caller's onActivityResult under the given request code. Pickers and cropping
 * launch straight away. Photo capture and video recording first go through PermissionHelper and
 * launch from the callback they hand it. Camera launch failures are logged and shown to the user
 * as an alert. cropImage and captureImage log and return without starting anything when a required
 * argument is null.
 */
package com.selsatec.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.cropimage.CropImage;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.camera.CameraActivity;
import com.renvovan.rainbowchat.logic.chat_root.sendshortvideo.ReceivedShortVideoHelper;

import app.util.AppLog;
import permission.PermissionHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

/**
 * 媒体(图像/视频）选择器。
 */
public class MediaPicker
{
    private static final String TAG = "z";

    /**
     * 启动选择器选择本地的一个视频。
     *
     * @param callerActivity 必须的，调用者对象（启动选择器前上下文哦）
     * @param requestCode    默认的随请求码，当有多处需要选择视频时，可用来区分彼此是谁发起的
     */
    public static void pickVideo(Activity callerActivity, int requestCode)
    {
        // 启动视频选择器，准备选取视频
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        // The picked item's content URI comes back as the result intent's data.
        callerActivity.startActivityForResult(intent, requestCode);
    }

    public static void pickImage(Activity callerActivity, int requestCode)
    {
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.setType("image/*");
        callerActivity.startActivityForResult(intent, requestCode);
    }

    public static void pickImageFromGallery(Activity callerActivity, int requestCode)
    {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // setDataAndType replaces the data set by the constructor with the same URI and adds the
        // type. Calling setData and setType separately would make each one clear the other.
        intent.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        callerActivity.startActivityForResult(intent, requestCode);
    }

    /**
     * 裁剪图片.
     *
     * @param callerActivity 调用本方法的Activity对象引用
     * @param imageUri       原图Uri
     * @param srcImagePath   原图路径
     * @param outputX        裁剪完成后要的的宽度
     * @param outputY        裁剪完成后要的的高度
     * @param requestCode    请求码
     */
    public static void cropImage(Activity callerActivity, Uri imageUri, String srcImagePath, int outputX, int outputY, int requestCode)
    {
        // Both arguments are required because CropImage receives the image twice: as the intent
        // data and as the image-path extra.
        if (imageUri == null || srcImagePath == null)
        {
            AppLog.logDebug(TAG, "srcUri or srcPath is null!");
            return;
        }

        Intent intent = new Intent(callerActivity, CropImage.class);
        intent.setDataAndType(imageUri, "image/*");
        intent.putExtra("crop", "true");
        // A 1:1 crop box; with scale set to true, the result is scaled to outputX by outputY.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 裁剪后输出图像的宽度和高度
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra("image-path", srcImagePath);
        // With return-data false, the cropped bitmap is kept out of the result extras, where a
        // large bitmap can exceed the binder transaction limit. The output is written as JPEG.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        callerActivity.startActivityForResult(intent, requestCode);
    }

    /**
     * Names a recording as shortvideo_, then the local time as yyyyMMdd_HHmmss, then .mp4. With
     * one-second resolution, two recordings started in the same second get the same name.
     */
    private static String createShortVideoFileName()
    {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
        Date curDate = new Date(System.currentTimeMillis());
        String str = formatter.format(curDate);
        return "shortvideo_" + str + ".mp4";
    }

    /**
     * 启动短视频录制界面。
     */
    private static void startVideoCamera(Activity callerActivity, String videoUri, int requestCode, Observable observable, Object o) {
        try {
            // CameraActivity receives the output target as a String extra under EXTRA_OUTPUT. It
            // also receives __savePath__, a full path inside the received short-video directory;
            // that directory string already ends in a slash.
            Intent intent = new Intent(callerActivity, CameraActivity.class);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
            intent.putExtra("__savePath__", ReceivedShortVideoHelper.getReceivedShortVideoSavedDirHasSlash() + createShortVideoFileName());
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            callerActivity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            // A failed launch, such as ActivityNotFoundException, is logged and then reported in a
            // dialog. If showing the dialog fails too, that failure is only logged.
            AppLog.logError(TAG, e.getMessage());
            // use a dialog to indicate it.
            try {
                WidgetUtils.showAlert(callerActivity, callerActivity.getString(R.string.general_error), "您的系统不支持拍照预览！");
            } catch (Exception e2) {
                AppLog.logError(TAG, e2.getMessage());
            }
        }
    }

    /**
     * 调起系统相机拍照，照片保存到指定的Uri。
     *
     * @param callerActivity 必须的，调用者对象（启动选择器前上下文哦）
     * @param requestCode    默认的随请求码，当有多处需要拍照时，可用来区分彼此是谁发起的
     * @param uriToBeSave    拍照后照片保存的Uri地址
     */
    public static void captureImage(Activity callerActivity, final int requestCode, final Uri uriToBeSave)
    {
        // Without EXTRA_OUTPUT the camera app returns only a small thumbnail in the result, so a
        // null target ends the call.
        if (uriToBeSave == null)
        {
            AppLog.logDebug(TAG, "uriToBeSave is null!");
            return;
        }
        // The launch is deferred into the Observer handed to checkCameraPermission. callerActivity
        // is captured by that anonymous class, so it must stay effectively final.
        PermissionHelper.checkCameraPermission(callerActivity, new Observer()
        {
            @Override
            public void update(Observable observable, Object o)
            {
                try{
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // 指定照片保存位置
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uriToBeSave);
                    // 允许相机程序读写该Uri
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    callerActivity.startActivityForResult(intent, requestCode);
                }catch (Exception e) {
                    AppLog.logError(TAG, e.getMessage());
                    // use a dialog to indicate it.
                    try {
                        WidgetUtils.showAlert(callerActivity, callerActivity.getString(R.string.general_error), "您的系统不支持拍照预览！");
                    } catch (Exception e2) {
                        AppLog.logError(TAG, e2.getMessage());
                    }
                }
            }
        }, null);
    }

    /**
     * 录制一个视频.
     *
     * @param callerActivity 调用本方法的Activity对象引用
     * @param requestCode    请求码
     * @param videoUri       生成的视频文件路径
     */
    public static void recordVideo(Activity callerActivity, int requestCode, String videoUri)
    {
        // Same pattern as captureImage: the lambda is the Observer given to the video-record
        // permission check, and it forwards to startVideoCamera.
        PermissionHelper.checkVideoRecordPermission(callerActivity, (observable, o) ->
                startVideoCamera(callerActivity, videoUri, requestCode, observable, o), null);
    }
}
