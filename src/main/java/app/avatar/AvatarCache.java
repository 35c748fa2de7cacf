/*
 * Builds avatar URLs and cache file names, deletes a user's stale cached avatar files, and opens
 * the avatar viewer after recording the owner on the shared app context. The nested abstract task
 * uploads an avatar in the background and hands the server's reply to subclass callbacks,
 * recycling the supplied bitmap when the reply is empty.
 */
package app.avatar;

import app.AppContext;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.selsatec.android.IntentExtras;
import com.selsatec.android.widget.LoadingTask;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.UrlConfig;
import com.renvovan.rainbowchat.network.http.FileUploader;

import app.util.AppHelper;
import app.util.AppLog;

import java.io.File;
import java.util.HashMap;
import java.util.Observer;

public class AvatarCache {
    /**
     * Deletes every cached file whose name begins with uid and an underscore, except one whose
     * whole name equals md5ForCachedAvatar; a null md5ForCachedAvatar deletes all of them. For uid
     * "42" the files "42_abc.jpg", "421_x.jpg" and "7_y.jpg" give prefixes "42", "421" and "7", so
     * only the first can be deleted.
     */
    public static void deleteOtherAvatars(Context c, String uid, String md5ForCachedAvatar) {
        final String cacheDirPath = getAvatarCacheDir(c);
        File cacheD = cacheDirPath != null ? new File(cacheDirPath) : null;// 删除自已目录下的多余文件
        if (cacheD != null && cacheD.exists()) {
            final File[] files = cacheD.listFiles();
            if (files != null && files.length > 0) {
                for (File backFile : files) {
                    final String cacheFileName = backFile.getName();
                    final int indflag = cacheFileName.indexOf("_");
                    if (indflag != -1) {
                        final String fileUserUid = cacheFileName.substring(0, indflag);
                        if (fileUserUid != null && fileUserUid.equals(uid)) {
                            if (md5ForCachedAvatar == null || !md5ForCachedAvatar.equals(cacheFileName)) {
                                backFile.delete();
                            }
                        }
                    }
                }
            }
        } else {
            AppLog.logVerbose(TAG, "【ChangeAvatar】用户的头像缓存目录不存，上传自已头像操作时无需尝试删除自已的头像缓存.");
        }
    }
    /**
     * The argument becomes the last path segment, followed by a fixed image query string; the
     * group variant below adds imgType=group to it.
     */
    public static String getUserAvatarUrl(String md5ForCachedAvatar) {
        return UrlConfig.getLocaleTag() + "/head/" + md5ForCachedAvatar + "?imageView2/1/w/256/h/256&imageMogr2/format/webp";
    }
    public static String getGroupAvatarUrl(String gid) {
        return UrlConfig.getLocaleTag() + "/head/" + gid + "?imageView2/1/w/256/h/256&imgType=group&imageMogr2/format/webp";
    }
    /**
     * Returns null when the app cache directory is missing, but never checks or creates the img
     * subfolder, so the returned path may not exist yet.
     */
    public static String getAvatarCacheDir(Context c) {

        final File backD = AppHelper.getAppCacheDir();
        return backD != null && backD.exists()? (backD.getAbsolutePath()+"/rainbowchatx_pro/img") : null;
    }

    /**
     * For uid "42" and md5ForCachedAvatar "abc" this gives "42_abc.jpg"; either argument null logs
     * an error and returns null.
     */
    public static String getAvatarCacheFileName(String uid, String md5ForCachedAvatar) {
        if (uid != null && md5ForCachedAvatar != null ) {
            return uid + "_" + md5ForCachedAvatar + ".jpg";
        }
        AppLog.logError(TAG, "无效的参数：uid == null || md5ForCachedAvatar == null!");
        return null;
    }

    private static final String TAG = "a";
    public static void openAvatarViewer(Activity fromActivity, String uidOfAvatarOwner, String avatarFileName, Observer onDeletedCallBack) {
        // The owner uid is stored on the app-wide view manager before the viewer activity is
        // started.
        AppContext.getInstance().getAvatarViewManager().setOwnerUid(uidOfAvatarOwner);
        Intent i = null;
        // An empty file name gives a null URL; otherwise the timestamp parameter makes each
        // opening use a distinct URL.
        String avatarFileUrl = TextUtils.isEmpty(avatarFileName) ? null : AvatarCache.getUserAvatarUrl(avatarFileName)+"&t="+System.currentTimeMillis();
            i = IntentExtras.createAvatarViewIntent(fromActivity
                    , avatarFileUrl
                    , AvatarCache.getAvatarCacheDir(fromActivity)
                    , avatarFileName
                    , null
                    , null
                    , null);
            fromActivity.startActivity(i);
    }

    public static abstract class AvatarUploadTask extends LoadingTask<Object, Integer, String> {
        private Bitmap bitmap = null;
        public AvatarUploadTask(Activity _context) {
            super(_context, _context.getString(R.string.user_info_avatar_uploading));
        }

        @Override
        protected String doInBackground(Object... objects) {
            // Exactly six arguments are expected, in this order: upload URL, upload key, local
            // file path, user uid, Bitmap, group id. Any other count logs and returns null.
            if(objects != null &&  objects.length == 6) {

                final String URL = (String)objects[0];
                final String uploadKey = (String)objects[1];
                final String localFile = (String)objects[2];
                final String userUid = (String)objects[3];
                // Kept in a field so onPostExecuteImpl can recycle it when the reply is empty.
                this.bitmap = (Bitmap)objects[4];
                final String gid = (String)objects[5];
                AppLog.logVerbose("GrouIfo", gid+","+localFile);
                final HashMap<String, String> params = new HashMap<String, String>();
                // A non-empty group id sends g_id instead of user_uid, so one task serves both
                // group and user avatars.
                if(TextUtils.isEmpty(gid)) {
                    params.put("user_uid", userUid);
                }else {
                    params.put("g_id",gid);
                }
                params.put("file_name",uploadKey);
                return FileUploader.upload(URL, uploadKey, localFile, params);
            }else {
                AppLog.logDebug(AvatarUploadTask.class.getSimpleName(), "无效的参数个数："+(objects == null ? 0 : objects.length));
            }

            return null;
        }

        // 上传失败后的回调处理方法
        protected abstract void afterFaild();

        // 上传成功后的回调处理方法
        protected abstract void onUploadSuccess(String data);

        @Override
        protected void onPostExecuteImpl(Object o) {
            // A null result, such as from a wrong argument count, runs neither callback. An empty
            // string counts as failure; a non-empty one goes to onUploadSuccess and the bitmap is
            // left unrecycled.
            if(o != null){
                final String resultStr = (String)o;
                if(!TextUtils.isEmpty(resultStr)){
                    onUploadSuccess(resultStr);
                }else {
                    // 上传失败时回收bitmap
                    if(bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }

                    afterFaild();
                }
            }
        }
    }
}
