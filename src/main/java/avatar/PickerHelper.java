/*
 * Lets the user replace their own avatar. A long press on the avatar view opens a
 * camera-or-gallery chooser, and the result comes back through handleActivityResult. The image is
 * then decoded with downsampling, optionally center-cropped and scaled, written as a JPEG and
 * uploaded. The hosting activity must forward onActivityResult to the same instance, because the
 * camera branch reads the cameraFile that takePhoto set. cropEnabled, compressEnabled and
 * cameraPath are static, so they are shared by every instance.
 */
package avatar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.UrlConfig;
import com.renvovan.rainbowchat.bean.RosterElementEntity2;
import com.renvovan.rainbowchat.logic.more.UserActivity;
import com.selsatec.android.MediaPicker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.AppContext;
import app.avatar.AvatarCache;
import app.util.AppLog;

/**
 * 更换本人头像：长按头像后选择拍照或从相册选取，图片（按设置）裁成正方形、压缩后上传，
 * 上传成功后刷新界面上的头像.
 */
public class PickerHelper {
    private static final String TAG = PickerHelper.class.getSimpleName();

    /** 拍照图片的保存路径，为空时保存到头像缓存目录下 */
    public static String cameraPath = "";
    /** 是否把选取的图片裁成居中的正方形 */
    public static boolean cropEnabled = true;
    /** 是否压缩（缩小到 {@link #MAX_SIZE} 像素以内、JPEG质量 {@link #JPEG_QUALITY}） */
    public static boolean compressEnabled = true;

    /** 拍照的请求码 */
    public static final int REQUEST_CODE_CAMERA = 1201;
    /** 从相册选取的请求码 */
    public static final int REQUEST_CODE_GALLERY = 1202;

    private static final int MAX_SIZE = 640;
    private static final int JPEG_QUALITY = 80;

    private final Activity activity;
    /** 本次拍照的保存文件 */
    private File cameraFile = null;

    /**
     * @param parentView 界面中包含头像的布局：长按其中的头像开始更换
     */
    public PickerHelper(Activity activity, View parentView) {
        this.activity = activity;
        // A null parent view, or a layout without the avatar view, leaves the helper with no
        // trigger, though handleActivityResult still works.
        View avatar = parentView == null ? null : parentView.findViewById(R.id.main_more_settings_avatarView);
        if (avatar != null) {
            avatar.setOnLongClickListener(v -> {
                showChooser();
                return true;
            });
        }
    }

    private void showChooser() {
        new AlertDialog.Builder(activity)
                .setItems(new String[]{"拍照", "从相册选择"}, (dialog, which) -> {
                    if (which == 0)
                        takePhoto();
                    else
                        MediaPicker.pickImageFromGallery(activity, REQUEST_CODE_GALLERY);
                }).show();
    }

    private void takePhoto() {
        // A timestamped name gives each shot its own file when no fixed cameraPath is set.
        cameraFile = TextUtils.isEmpty(cameraPath)
                ? new File(workDir(), "avatar_camera_" + System.currentTimeMillis() + ".jpg")
                : new File(cameraPath);
        // The authority must match a FileProvider declared for this package, otherwise
        // getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + AppContext.getFileProviderAuthoritySuffix(), cameraFile);
        MediaPicker.captureImage(activity, REQUEST_CODE_CAMERA, uri);
    }

    /**
     * 处理拍照/相册选取的返回结果，其它请求码忽略.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode != Activity.RESULT_OK)
            return;
        Bitmap picked = null;
        try {
            if (requestCode == REQUEST_CODE_CAMERA && cameraFile != null) {
                picked = decode(Uri.fromFile(cameraFile));
            } else if (requestCode == REQUEST_CODE_GALLERY && intent != null && intent.getData() != null) {
                picked = decode(intent.getData());
            } else {
                // Unknown request codes, a gallery result with no data and a camera result with no
                // recorded file all return silently.
                return;
            }
        } catch (Exception e) {
            AppLog.logError(TAG, "读取选取的图片失败：" + e.getMessage());
        }
        // A decode exception and a null bitmap from BitmapFactory both end in the same toast.
        if (picked == null) {
            Toast.makeText(activity, "无法读取所选图片", Toast.LENGTH_SHORT).show();
            return;
        }
        upload(process(picked));
    }

    /**
     * 压缩时按2的幂缩小解码（留给 {@link #process} 的边长不小于 {@link #MAX_SIZE}），
     * 免得整张相机照片解码时内存不足.
     */
    private Bitmap decode(Uri uri) throws IOException {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, opts);
        }
        // With cropping, the side that survives is the shorter one; without cropping it is the
        // longer one, since that is the side process shrinks to MAX_SIZE.
        int side = cropEnabled ? Math.min(opts.outWidth, opts.outHeight) : Math.max(opts.outWidth, opts.outHeight);
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = 1;
        // Example: a 4000x3000 photo with cropping has side 3000. Sample 2 leaves 1500 and sample
        // 4 leaves 750, while sample 8 would leave 375, below 640, so the photo is decoded at
        // 1000x750.
        while (compressEnabled && side / (opts.inSampleSize * 2) >= MAX_SIZE)
            opts.inSampleSize *= 2;
        // The stream is opened a second time because the bounds pass has already consumed the
        // first one.
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, opts);
        }
    }

    private Bitmap process(Bitmap src) {
        Bitmap bm = src;
        if (cropEnabled) {
            int side = Math.min(bm.getWidth(), bm.getHeight());
            // The offsets center the square: a 1000x750 bitmap becomes a 750x750 crop starting at
            // x 125.
            bm = Bitmap.createBitmap(bm, (bm.getWidth() - side) / 2, (bm.getHeight() - side) / 2, side, side);
        }
        if (compressEnabled && Math.max(bm.getWidth(), bm.getHeight()) > MAX_SIZE) {
            // Continuing the example, 640 / 750 gives about 0.853, so the 750x750 crop is scaled
            // to 640x640.
            float scale = MAX_SIZE / (float) Math.max(bm.getWidth(), bm.getHeight());
            bm = Bitmap.createScaledBitmap(bm, Math.round(bm.getWidth() * scale), Math.round(bm.getHeight() * scale), true);
        }
        return bm;
    }

    private void upload(final Bitmap bitmap) {
        RosterElementEntity2 user = AppContext.getInstance().getLocalUserInfo();
        // Without a local user there is no uid to name the file, so the upload is skipped without
        // any message.
        if (user == null)
            return;
        final String fileName = user.getUser_uid() + "_" + System.currentTimeMillis() + ".jpg";
        File file = new File(workDir(), fileName);
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 100 is used when compression is off; if the file cannot be written, the
            // method returns before any upload starts.
            bitmap.compress(Bitmap.CompressFormat.JPEG, compressEnabled ? JPEG_QUALITY : 100, out);
        } catch (Exception e) {
            AppLog.logError(TAG, "保存头像文件失败：" + e.getMessage());
            return;
        }
        new AvatarCache.AvatarUploadTask(activity) {
            @Override
            protected void afterFaild() {
                Toast.makeText(activity, "头像上传失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void onUploadSuccess(String data) {
                // A UserActivity updates its own avatar through updateAvatarFileName; any other
                // host only records the new file name on the local user object.
                if (activity instanceof UserActivity)
                    ((UserActivity) activity).updateAvatarFileName(fileName);
                else
                    user.setUserAvatarFileName(fileName);
            }
        }.execute(UrlConfig.getAvatarUploadUrl(), fileName, file.getAbsolutePath(), user.getUser_uid(), bitmap, "");
    }

    private File workDir() {
        String dir = AvatarCache.getAvatarCacheDir(activity);
        // Falls back to an avatar folder in the app cache when AvatarCache returns no directory.
        File f = dir != null ? new File(dir) : new File(activity.getCacheDir(), "avatar");
        if (!f.exists())
            f.mkdirs();
        return f;
    }
}
