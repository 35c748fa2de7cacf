/*
 * Static helpers shared across the app. They clear one user's cached head URLs, copy a received
 * video into the preview directory, and handle logout and fatal errors. They also read the current
 * user's id and profile, build letter avatars, and show custom toasts. Logout runs through
 * LoginActivity.logoutAndRelease, whose observer callback onLogoutFinished wipes auto-login, the
 * cached user JSON and in-memory caches. That is the same state getCurrentUserId and
 * getUserInfoJson read from. Both avatar loaders share MyApplication's avatar cache, so a
 * placeholder generated once for a uid is reused on later calls.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.dialog.AlertDialogBuilder;
import com.google.gson.Gson;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.UrlConfig;
import com.renvovan.rainbowchat.bean.RosterElementEntity2;
import com.renvovan.rainbowchat.global.RedPakLogCache;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_root.sendshortvideo.ReceivedShortVideoHelper;
import com.renvovan.rainbowchat.logic.main.LoginActivity;
import com.renvovan.rainbowchat.network.http.RainbowHttpApi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;

import app.alarm.AlarmManager;
import app.alarm.GroupMessageStore;
import app.alarm.MessageCache;
import app.AppContext;
import executor.BackgroundExecutor;
import settings.AppSettings;
import com.bumptech.glide.load.MultiTransformation;

public class AppHelper
{
    /**
     * Log tag for this class; ReloginClickListener reuses it as well.
     */
    public static final String TAG = "z";

    public AppHelper() {
    }

    /**
     * Removes the user's head URL from three separate stores so no stale avatar survives in any of
     * them. An empty or null id does nothing, and an exception from any store is printed rather
     * than thrown.
     */
    public static void clearUserData(String userId) {
        try {
            if (!TextUtils.isEmpty(userId)) {
                AlarmManager.clearUserHeadUrls(userId);
                MessageCache.clearUserHeadUrl(userId);
                GroupMessageStore.clearUserHeadUrl(userId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies videoPath into the received-video preview directory under filename and returns the
     * copy's absolute path, or null on any exception.
     */
    public static String copyToReceivedVideoDir(String videoPath, String filename) {
        String result;
        try {
            String targetPath = ReceivedShortVideoHelper.getReceivedShortVideoPreviewSavedDirHasSlash();
            if (!TextUtils.isEmpty(targetPath)) {
                File fff = new File(targetPath);
                if (!fff.exists()) {
                    fff.mkdirs();
                }
            }
            // The directory helper returns a path ending in a slash, so plain concatenation yields
            // a valid file path.
            targetPath = targetPath + filename;
            AppLog.logVerbose("TTTT", "源文件地址-->>" + videoPath);
            AppLog.logVerbose("TTTT", "目标地址-->>" + targetPath);
            File file0 = new File(videoPath);
            File file1 = new File(targetPath);
            if (!file1.exists()) {
                file1.createNewFile();
            }
            if (!file0.exists()) {
                file0.createNewFile();
            }
            // Both streams close even if a read or write throws; the outer catch then turns that
            // into a null result.
            try (FileInputStream fileInputStream = new FileInputStream(file0);
                 FileOutputStream fileOutputStream = new FileOutputStream(file1)) {
                byte[] buffer = new byte[1024];
                while (true) {
                    int read = fileInputStream.read(buffer);
                    // A read of -1 (end of file) or 0 ends the loop; otherwise exactly the bytes
                    // read are written, so a short final chunk is not padded.
                    if (read <= 0) {
                        break;
                    }
                    fileOutputStream.write(buffer, 0, read);
                }
            }
            result = file1.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.logVerbose("TTTT", "异常了-->" + e.getMessage());
            result = null;
        }
        return result;
    }

    /**
     * Logout uses the application context for the release, but the caller's ctx is captured for
     * the cleanup done in onLogoutFinished once the observer fires.
     */
    public static void logout(Context ctx) {
        Context ctx1 = AppContext.getContext();
        LoginActivity.logoutAndRelease(ctx1
                , false
                , (observable, data) -> onLogoutFinished(ctx, observable, data));
    }

    /**
     * The dialog is built inside a task handed to BackgroundExecutor rather than directly by the
     * caller.
     */
    public static void showFatalError(Context ctx) {
        BackgroundExecutor.post(() -> showFatalErrorDialog(ctx));
    }

    private static void showFatalErrorDialog(Context ctx) {
        try {
            // The only button is wired to ReloginClickListener, which logs out with the flag true.
            // Any failure while building or showing the dialog is only logged.
            new AlertDialogBuilder((ctx)).setTitle((ctx).getResources().getString(R.string.general_prompt)).setMessage("很遗憾，出现不可恢复故障，请退出APP后再试。").setPositiveButton((ctx).getResources().getString(R.string.general_ok),
                    new ReloginClickListener(ctx)).show();
        } catch (Exception e) {
            AppLog.logError(TAG, e.getMessage());
        }
    }

    /**
     * Picks one of six fixed colours by uid modulo 6; an empty or null uid always gets the first.
     * Example: "10003" gives 10003 % 6 = 1, so "#EB914F".
     */
    public static int getAvatarColor(String userId) {
        String[] colors = new String[]{"#5393ED", "#EB914F", "#D76AEE", "#EE6A73", "#50EBA8", "#9C6AEE"};
        return TextUtils.isEmpty(userId) ? Color.parseColor(colors[0]) : Color.parseColor(colors[Integer.parseInt(userId) % 6]);
    }

    /**
     * Returns null instead of propagating any exception from AppContext.
     */
    public static RosterElementEntity2 getCurrentUserInfo() {
        try {
            return AppContext.getInstance().getLocalUserInfo();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Prefers the uid from AppSettings when a user is set there; otherwise falls back to parsing
     * the cached profile JSON.
     */
    public static String getCurrentUserId() {
        String uid = null;
        AppSettings settings = AppSettings.getInstance();
        if (settings != null && settings.getUser() != null) {
            uid = settings.getUid();
        }
        if (!TextUtils.isEmpty(uid)) {
            return uid;
        }
        // This key is removed by onLogoutFinished, so after logout the fallback finds nothing.
        String userInfoJson = PreferenceStore.getStringPref(AppContext.getContext(), "cur_user_info_json", "");
        if (!TextUtils.isEmpty(userInfoJson)) {
            RosterElementEntity entity = RainbowHttpApi.parseRosterElement(userInfoJson);
            if (entity != null) {
                uid = entity.getUser_uid();
            }
        }
        // Never returns null: a missing id becomes the empty string.
        return !TextUtils.isEmpty(uid) ? uid : "";
    }

    public static File getAppCacheDir() {
        return getCacheDirectory(AppContext.getContext());
    }

    /**
     * Prefers external cache storage and falls back to internal cache when it is unavailable;
     * returns null only if the lookup throws.
     */
    public static File getCacheDirectory(Context ctx) {
        try {
            File externalCacheDir = ctx.getExternalCacheDir();
            return externalCacheDir == null ? ctx.getCacheDir() : externalCacheDir;
        } catch (Exception e) {
            AppLog.logError(TAG, e.getMessage());
            return null;
        }
    }

    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Serializes selected profile fields into a JSON object, or returns null when no user info is
     * available.
     */
    public static String getUserInfoJson() {
        RosterElementEntity2 rosterElementEntity2 = getCurrentUserInfo();
        if (rosterElementEntity2 != null) {
            Map map = new HashMap();
            map.put("adminUserId", rosterElementEntity2.getAdminUserId());
            map.put("adminNickname", rosterElementEntity2.getAdminNickname());
            map.put("nowTime", rosterElementEntity2.getNowTime());
            map.put("uedLevel", rosterElementEntity2.getUedLevel());
            map.put("uedMoney", rosterElementEntity2.getUedMoney());
            map.put("uedTotalWinLoss", rosterElementEntity2.getUedTotalWinLoss());
            map.put("uedLastRechargeDate", rosterElementEntity2.getUedLastRechargeDate());
            map.put("uedUsername", rosterElementEntity2.getUedUsername());
            // The last-login time is stored under the short key "ullt", unlike the other fields,
            // which keep their getter names.
            map.put("ullt", rosterElementEntity2.getUedLastLoginTime());
            return new Gson().toJson(map);
        }
        return null;
    }

    /**
     * Builds the thumbnail URL from the locale tag and a fixed query that asks for a 256x256 WebP
     * image.
     */
    public static String getImageThumbUrl(String name) {
        return UrlConfig.getLocaleTag() + "/message/" + name + "?imageView2/1/w/256/h/256&ci-process=snapshot&time=0.01&imageMogr2/format/webp";
    }

    /**
     * True only when user info exists and its admin flag equals 1.
     */
    public static boolean isAdmin() {
        return getCurrentUserInfo() != null && getCurrentUserInfo().getIsAdmin() == 1;
    }

    /**
     * Requires both the language code "zh" and CountryHelper.isChinaLocale(); either one alone
     * gives false.
     */
    public static boolean isChineseLocale() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        AppLog.logVerbose("ToolKits", "[DEBUG] 此设备的语言是(getLanguage)：" + language);
        return language != null && language.equalsIgnoreCase("zh") && CountryHelper.isChinaLocale();
    }

    /**
     * Exact match on the literal "10000"; null gives false.
     */
    public static boolean isServiceUid(String userId) {
        return "10000".equals(userId);
    }

    /**
     * Observer callback for logoutAndRelease. It disables auto-login and drops the cached profile
     * JSON, then clears the user and red-packet caches. The optional logout callback runs last, so
     * it sees fully cleared state.
     */
    private static void onLogoutFinished(Context ctx, Observable observable, Object data) {
        PreferenceStore.setAutoLogin(ctx, false);
        PreferenceStore.removePref(ctx, "cur_user_info_json");
        MyApplication.clearUserCache();
        RedPakLogCache.INSTANCE.clear();
        Runnable afterLogout = AppContext.getLogoutCallback();
        if (afterLogout != null) {
            afterLogout.run();
        }
    }

    /**
     * Loads the uid's avatar into imageView: a cached bitmap if one exists, otherwise a generated
     * first-letter placeholder. An empty name or a null view returns without doing anything. A
     * positive roundCorner (in dp) adds center-crop plus rounded corners.
     */
    public static void loadAvatarCached(String uid, String userName, ImageView imageView, int roundCorner, int i) {
        if (TextUtils.isEmpty(userName) || null == imageView) {
            return;
        }
        RequestOptions options = new RequestOptions();
        if (roundCorner > 0) {
            options = options.transform(new MultiTransformation<Bitmap>(new CenterCrop(), new RoundedCorners(WidgetUtils.dip2px(AppContext.getContext(), roundCorner))));
        }
        // Unlike loadAvatar, this variant also sets the memory cache to be used and asks Glide to
        // disk-cache all versions.
        options.skipMemoryCache(false);
        options.diskCacheStrategy(DiskCacheStrategy.ALL);
        // The cache lookup is keyed by uid, so a different userName for the same uid still reuses
        // the earlier bitmap.
        Bitmap bitmap = MyApplication.getCachedAvatar(uid);
        if (bitmap != null) {
            RequestBuilder cachedRequest = Glide.with(AppContext.getContext()).asBitmap().load(bitmap).apply(options);
            cachedRequest.into(imageView);
        } else {
            LayoutInflater inflater = LayoutInflater.from(AppContext.getContext());
            View avatarView = inflater.inflate(R.layout.default_avatar_layout, null);
            TextView textView = (TextView) avatarView.findViewById(R.id.tv_text);
            // Only the first character of the name is drawn; the background colour comes from
            // getAvatarColor.
            textView.setText((userName).substring(0, 1));
            FrameLayout rootLayout = (FrameLayout) avatarView.findViewById(R.id.fl_root);
            rootLayout.setBackgroundColor(getAvatarColor(uid));
            avatarView.setDrawingCacheEnabled(true);
            // The inflated view is never attached to a window, so it must be measured with
            // UNSPECIFIED and laid out at its natural size before the drawing cache can hold a
            // bitmap.
            avatarView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            avatarView.layout(0, 0, avatarView.getMeasuredWidth(), avatarView.getMeasuredHeight());
            Bitmap drawingCache = avatarView.getDrawingCache();
            // Stores the rendered bitmap so later calls for this uid skip inflation and rendering.
            MyApplication.cacheAvatar(uid, drawingCache);
            RequestBuilder generatedRequest = Glide.with(AppContext.getContext()).asBitmap().load(drawingCache).apply(options);
            generatedRequest.into(imageView);
        }
    }


    /**
     * Same flow as loadAvatarCached, but it leaves the RequestOptions cache settings at their
     * defaults.
     */
    public static void loadAvatar(String uid, String userName, ImageView imageView, int roundCorner, int i) {
        if (TextUtils.isEmpty(userName) || null == imageView) {
            return;
        }
        RequestOptions options = new RequestOptions();
        if (roundCorner > 0) {
            options = options.transform(new MultiTransformation<Bitmap>(new CenterCrop(), new RoundedCorners(WidgetUtils.dip2px(AppContext.getContext(), roundCorner))));
        }
        Bitmap bitmap = MyApplication.getCachedAvatar(uid);
        if (bitmap != null) {
            RequestBuilder cachedRequest = Glide.with(AppContext.getContext()).asBitmap().load(bitmap).apply(options);
            cachedRequest.into(imageView);
        } else {
            LayoutInflater inflater = LayoutInflater.from(AppContext.getContext());
            View avatarView = inflater.inflate(R.layout.default_avatar_layout, null);
            TextView textView = (TextView) avatarView.findViewById(R.id.tv_text);
            FrameLayout rootLayout = (FrameLayout) avatarView.findViewById(R.id.fl_root);

            rootLayout.setBackgroundColor(getAvatarColor(uid));
            textView.setText((userName).substring(0, 1));

            avatarView.setDrawingCacheEnabled(true);
            avatarView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            avatarView.layout(0, 0, avatarView.getMeasuredWidth(), avatarView.getMeasuredHeight());
            Bitmap drawingCache = avatarView.getDrawingCache();
            MyApplication.cacheAvatar(uid, drawingCache);
            RequestBuilder generatedRequest = Glide.with(AppContext.getContext()).asBitmap().load(drawingCache).apply(options);
            generatedRequest.into(imageView);
        }
    }

    /**
     * Resolves the string resource, then delegates to showToast.
     */
    public static void showToastById(Context context, boolean success, int resId, int length) {
        String text = context.getString(resId);
        showToast(context, success, text, length);
    }

    /**
     * Shows a custom toast centered vertically. The icon is the right or wrong drawable depending
     * on success, and length is passed straight to setDuration.
     */
    public static void showToast(Context context, boolean success, String text, int length) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.common_toast, null);
        ((TextView) contentView.findViewById(R.id.common_toast_text)).setText(text);
        ImageView toastImg = (ImageView) contentView.findViewById(R.id.common_toast_icon);
        int resId = success ? R.drawable.common_toast_image_right : R.drawable.common_toast_image_wrong;
        toastImg.setImageDrawable(context.getResources().getDrawable(resId));

        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(length);
        toast.setView(contentView);
        toast.show();
    }
}
