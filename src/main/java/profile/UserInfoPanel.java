/*
 * Lets a profile page replace an avatar. A click on the avatar view checks permission and opens an
 * image chooser; the host then passes the result to handleActivityResult, which shrinks the picked
 * image to at most 640 px on its longer side, writes it as a JPEG and hands it to upload. The
 * upload task, on success, shows the new bitmap and refreshes a group info page's cached avatar.
 * The group id and admin flags are static, so every panel reads the values the host set last.
 */
package profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.UrlConfig;
import com.renvovan.rainbowchat.bean.RosterElementEntity2;
import com.renvovan.rainbowchat.logic.sns_group.GroupInfoActivity;
import com.selsatec.android.widget.WidgetUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import app.AppContext;
import app.avatar.AvatarCache;
import app.util.AppHelper;
import app.util.AppLog;

/**
 * 资料页头像区域：点击头像从相册选图，压缩后上传为新头像（groupId 非空时为群头像，仅群管理员可改）.
 * <p>
 * 下列设置为静态字段，在构造面板之前由宿主页面设置.
 */
public class UserInfoPanel {
    private static final String TAG = UserInfoPanel.class.getSimpleName();

    /** 选图请求码（宿主页面的 onActivityResult 将其它请求码转给本面板） */
    public static final int REQUEST_CODE_PICK_IMAGE = 1201;
    /** 上传前图片的最大边长（像素） */
    private static final int MAX_SIDE = 640;

    /** 要修改头像的群id，空表示修改当前用户自己的头像 */
    public static String groupId = null;
    /** 是否显示管理工具（可修改头像） */
    public static boolean showAdminTools = false;
    /** 当前用户是否为该群的管理员（群主或管理员） */
    public static boolean isAdmin = false;

    private final Activity activity;
    private final View mainView;

    public UserInfoPanel(Activity activity, View mainView) {
        this.activity = activity;
        this.mainView = mainView;
        View avatarView = activity.findViewById(R.id.main_more_settings_avatarView);
        // The click listener is attached only when the layout contains the avatar view.
        if (avatarView != null) {
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickImage();
                }
            });
        }
    }

    /** 是否允许修改：改群头像须有管理权限. */
    private boolean canChange() {
        // With no group id the user edits their own avatar, which is always allowed; a group
        // avatar needs both showAdminTools and isAdmin.
        if (groupId == null || groupId.length() == 0)
            return true;
        return showAdminTools && isAdmin;
    }

    private void pickImage() {
        if (!canChange()) {
            WidgetUtils.showToast(activity, "只有群主或管理员才能修改群头像", WidgetUtils.ToastType.WARN);
            return;
        }
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.setType("image/*");
        // The result comes back to the host activity under REQUEST_CODE_PICK_IMAGE and reaches
        // this panel only if the host passes it to handleActivityResult.
        activity.startActivityForResult(Intent.createChooser(i, null), REQUEST_CODE_PICK_IMAGE);
    }

    /**
     * 处理选图结果：读取并缩放图片，存为本地jpg后上传.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores other request codes, cancellations and results without an image URI, so the host
        // may pass every result here.
        if (requestCode != REQUEST_CODE_PICK_IMAGE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null)
            return;
        Uri uri = data.getData();
        Bitmap bitmap = null;
        File out = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // The first pass reads only the dimensions, without allocating pixels. The stream is
            // then closed and opened again, because decoding uses it up.
            opts.inJustDecodeBounds = true;
            InputStream in = activity.getContentResolver().openInputStream(uri);
            try {
                BitmapFactory.decodeStream(in, null, opts);
            } finally {
                if (in != null)
                    in.close();
            }
            // Doubles the sample size while halving once more would still leave at least 640 px.
            // For 4000 x 3000, the checks give 2000 and 1000, which pass, and 500, which fails, so
            // sample is 4 and the decode is about 1000 x 750.
            int sample = 1;
            while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= MAX_SIDE)
                sample *= 2;
            // A fresh Options object clears inJustDecodeBounds, so this pass returns a real
            // bitmap.
            opts = new BitmapFactory.Options();
            opts.inSampleSize = sample;
            in = activity.getContentResolver().openInputStream(uri);
            try {
                bitmap = BitmapFactory.decodeStream(in, null, opts);
            } finally {
                if (in != null)
                    in.close();
            }
            if (bitmap == null) {
                WidgetUtils.showToast(activity, "无法读取所选图片", WidgetUtils.ToastType.WARN);
                return;
            }
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            int side = Math.max(w, h);
            // Sampling only reaches powers of two, so an exact scale follows: 1000 x 750 becomes
            // 640 x 480. Math.max keeps each side at least 1 px.
            if (side > MAX_SIDE) {
                float scale = MAX_SIDE / (float) side;
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true);
            }
            String dir = AvatarCache.getAvatarCacheDir(activity);
            // Falls back to the app cache directory when no avatar cache directory is given.
            File d = dir != null ? new File(dir) : activity.getCacheDir();
            if (!d.exists())
                d.mkdirs();
            // The millisecond timestamp keeps one upload from overwriting another's local file.
            out = new File(d, "upload_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream fos = new FileOutputStream(out);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            // Any read, decode or write failure ends here with a toast, and no upload is
            // attempted.
            AppLog.logError(TAG, "读取所选头像失败：" + e.getMessage());
            WidgetUtils.showToast(activity, "无法读取所选图片", WidgetUtils.ToastType.WARN);
            return;
        }
        upload(out, bitmap);
    }

    private void upload(File localFile, final Bitmap bitmap) {
        RosterElementEntity2 me = AppContext.getInstance().getLocalUserInfo();
        if (me == null) {
            // Without a local user there is no uid to upload under, so a fatal error is shown
            // instead.
            AppHelper.showFatalError(activity);
            return;
        }
        // Takes the static group id now, so a later change by the host cannot alter this upload.
        final String gid = groupId;
        // The key is named after the group for a group avatar and after the user otherwise, e.g.
        // <id>_<millis>.jpg.
        final String ownerId = (gid == null || gid.length() == 0) ? me.getUser_uid() : gid;
        // 上传后的文件名：所有者id_时间戳.jpg
        final String uploadKey = ownerId + "_" + System.currentTimeMillis() + ".jpg";
        // The task takes its arguments by position: URL, upload key, local path, uploader uid,
        // bitmap, and group id, or an empty string for a personal avatar.
        new AvatarCache.AvatarUploadTask(activity) {
            @Override
            protected void afterFaild() {
                WidgetUtils.showToast(activity, "头像上传失败，请稍后再试", WidgetUtils.ToastType.WARN);
            }

            @Override
            protected void onUploadSuccess(String data) {
                ImageView v = (ImageView) activity.findViewById(R.id.main_more_settings_avatarView);
                // Checks the view and that the bitmap is still usable before showing it; on a
                // group info page the new key is also passed on so its cached avatar matches.
                if (v != null && bitmap != null && !bitmap.isRecycled())
                    v.setImageBitmap(bitmap);
                if (activity instanceof GroupInfoActivity)
                    ((GroupInfoActivity) activity).updateCachedAvatar(uploadKey);
                WidgetUtils.showToast(activity, "头像已更新", WidgetUtils.ToastType.OK);
            }
        }.execute(UrlConfig.getBaseUrl() + "AvatarUploader", uploadKey, localFile.getAbsolutePath(), me.getUser_uid(), bitmap, gid == null ? "" : gid);
    }
}
