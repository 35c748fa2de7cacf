/*
 * Process-wide holder that Android creates first: onCreate opens the Room database, then
 * initialises AppContext and marks it ready, in that order. Static fields keep state shared across
 * screens: a memory-sized LRU cache of avatar bitmaps, minimized applet WebViews kept in step with
 * an ordered applet list, the offline sync time, pending offline messages, and a group member list
 * handed from one screen to another. clearUserCache resets all of this on logout. The static
 * getters return null until onCreate has stored the instance.
 */
package com.renvovan.rainbowchat;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.webkit.WebView;

import com.renvovan.rainbowchat.room.RoomDB;
import com.renvovan.rainbowchat.bean.AppletListBean;
import com.renvovan.rainbowchat.bean.GroupMemberEntity2;
import com.renvovan.rainbowchat.bean.OfflineMsgSqlBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.AppContext;
import app.util.AppLog;

/**
 * App 的 Application 类.
 * <p>
 * 启动时创建全局上下文 AppContext（其中创建 ChatAppManager），并在内存中
 * 保存全局共享的数据：头像位图缓存、最小化的小程序 WebView、离线消息同步时间、
 * 界面之间交接的群成员列表等。
 */
public class MyApplication extends Application {

    private static final String TAG = MyApplication.class.getSimpleName();

    /** 唯一实例. */
    private static MyApplication instance = null;

    /**
     * APP异常现场检查标识：入口界面（AppStart）启动后置为 1；
     * 为 -1 时说明 App 进程被系统回收后直接恢复到了非入口界面.
     */
    public static int appHearthCheckFlag = -1;

    /** 小程序悬浮菜单上次拖动到的 Y 坐标，-1 表示未拖动过. */
    public static int lastPosition = -1;

    /** 小程序悬浮菜单当前显示的页索引. */
    public static int webViewIndex = 0;

    /** 最小化的小程序 WebView：key 为小程序ID. */
    public static final Map<String, WebView> webViewCache = new HashMap<>();

    /** 离线消息最后一次同步的时间. */
    public static long lastSyncTime = 0;

    /** 最小化的小程序列表，最近最小化的在最前面. */
    private static final List<AppletListBean> appletCache = new ArrayList<>();

    /** 头像位图缓存：key 为用户uid 或 群id，按占用内存（KB）计算容量. */
    private static final LruCache<String, Bitmap> bitmapCache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 16)) {
                // Capacity and sizes are both in KB: with a 256 MB heap the cache holds 262144 /
                // 16 = 16384 KB, and a 100x100 ARGB_8888 bitmap (40000 bytes) counts as 39 KB.
                // Bitmaps under 1 KB count as 0.
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount() / 1024;
                }
            };

    /** 待写入本地的离线消息. */
    private static final List<OfflineMsgSqlBean> offlineMessages = new ArrayList<>();

    /** 从群聊界面交给 @ 选人界面的群成员列表（用后即清）. */
    private static ArrayList<GroupMemberEntity2> groupMembers = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before the inits below, so the static getters already return this object while
        // those inits run.
        instance = this;
        // 本地数据库（Room）要在任何DAO访问之前打开
        RoomDB.INSTANCE.init(this);
        // 创建全局上下文及 ChatAppManager（IM 配置、监听器与本地数据对象）
        AppContext.init(this);
        AppContext.setReady();
        AppLog.logDebug(TAG, "Application 已启动");
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static MyApplication getInstance(Context context) {
        // Fallback for callers that run before onCreate has stored the instance; it is adopted
        // only when the context's application object really is this class.
        if (instance == null && context != null && context.getApplicationContext() instanceof MyApplication)
            instance = (MyApplication) context.getApplicationContext();
        return instance;
    }

    /** @return Application 上下文 */
    public static Context getAppContext() {
        return instance;
    }

    public static Context getContext() {
        return getAppContext();
    }

    /** @return IM 客户端的访问对象（当前用户、好友、群组等） */
    public AppContext getIMClientManager() {
        return AppContext.getInstance();
    }

    public AppContext getClientManager() {
        return getIMClientManager();
    }

    public AppContext getLogic() {
        return getIMClientManager();
    }

    /*************************** 头像位图缓存 ***************************/

    public static Bitmap getCachedAvatar(String uid) {
        // A null id returns null instead of reaching LruCache, which throws NullPointerException
        // on a null key.
        return uid == null ? null : bitmapCache.get(uid);
    }

    public static Bitmap getCachedBitmap(String id) {
        return getCachedAvatar(id);
    }

    public static void cacheAvatar(String uid, Bitmap bitmap) {
        // LruCache.put rejects null keys and values, so both are checked here and such calls are
        // silently ignored.
        if (uid != null && bitmap != null)
            bitmapCache.put(uid, bitmap);
    }

    /** 头像有更新时移除旧的缓存，下次显示时重新生成. */
    public static void removeCachedBitmap(String id) {
        if (id != null)
            bitmapCache.remove(id);
    }

    public static void clearBitmapCache() {
        bitmapCache.evictAll();
    }

    /*************************** 小程序 ***************************/

    /** 缓存一个最小化的小程序：同一小程序只保留一份，并放到最前面. */
    public static void cacheApplet(AppletListBean bean) {
        if (bean == null)
            return;
        // Removing first keeps each appletId at most once: with [A, B] cached, caching B again
        // gives [B, A].
        removeApplet(bean.appletId);
        appletCache.add(0, bean);
    }

    public static List<AppletListBean> getAppletCache() {
        return appletCache;
    }

    /** 移除一个小程序的 WebView 缓存. */
    public static void removeWebView(String appId) {
        // The removed WebView is destroyed, and its list entry is removed too, so the map and the
        // list stay in step.
        WebView webView = webViewCache.remove(appId);
        if (webView != null)
            webView.destroy();
        removeApplet(appId);
    }

    /** 关闭所有最小化的小程序. */
    public static void clearWebViews() {
        // Every cached WebView is destroyed before the map is cleared, and the page index goes
        // back to 0 because no pages remain.
        for (WebView webView : webViewCache.values())
            webView.destroy();
        webViewCache.clear();
        appletCache.clear();
        webViewIndex = 0;
    }

    private static void removeApplet(String appId) {
        Iterator<AppletListBean> it = appletCache.iterator();
        while (it.hasNext()) {
            String id = it.next().appletId;
            // The comparison is null-aware, so a null appId removes entries whose appletId is
            // null.
            if (id == null ? appId == null : id.equals(appId))
                it.remove();
        }
    }

    /*************************** 离线消息 ***************************/

    /** 同步时间只前进不后退. */
    public static void updateLastSyncTime(long time) {
        // With lastSyncTime at 500, a call with 300 is ignored and a call with 800 stores 800.
        if (time > lastSyncTime)
            lastSyncTime = time;
    }

    /**
     * Returns the shared list itself, so callers add to it or read it directly.
     */
    public static List<OfflineMsgSqlBean> getOfflineMessages() {
        return offlineMessages;
    }

    public static void clearOfflineMessages() {
        offlineMessages.clear();
    }

    /*************************** 群成员交接 ***************************/

    public static ArrayList<GroupMemberEntity2> getGroupMembers() {
        return groupMembers;
    }

    public static void setGroupMembers(ArrayList<GroupMemberEntity2> members) {
        groupMembers = members;
    }

    /**
     * 登出时清除与当前用户相关的内存缓存.
     */
    public static void clearUserCache() {
        clearBitmapCache();
        clearWebViews();
        clearOfflineMessages();
        groupMembers = null;
        // Resetting to 0 lets the next updateLastSyncTime accept any positive time.
        lastSyncTime = 0;
    }

    private final MessagePanel messagePanel = new MessagePanel();

    /** 聊天输入面板（常用语界面发送前清空输入用）. */
    public MessagePanel getMessagePanel() {
        return messagePanel;
    }

    /** 聊天输入面板：当前没有聊天界面把输入框登记到这里，清空输入时无事可做. */
    public static class MessagePanel {
        /**
         * Intentionally empty.
         */
        public void resetInput() {
        }
    }
}
