package app;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.luck.picture.lib.entity.LocalMedia;
import com.renvovan.mall.MallConfig;
import com.renvovan.rainbowchat.ChatAppManager;
import com.renvovan.rainbowchat.bean.RosterElementEntity2;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.main.LoginActivity;
import com.renvovan.rainbowchat.network.http.bigfile.BigFileDownloadManager;
import com.renvovan.rainbowchat.network.http.bigfile.BigFileUploadManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.alarm.FaceLoader;
import app.alarm.GroupListManager;
import app.alarm.GroupMessageStore;
import app.alarm.MessageCache;
import app.alarm.ObservableCounter;
import app.alarm.RosterProvider;
import app.util.AppHelper;
import app.util.AppLog;

/**
 * 全局应用上下文.
 * <p>
 * 由 MyApplication 在启动时创建，持有 Application 上下文与 ChatAppManager，
 * 全局任何地方都可以通过静态方法取到它们；本对象本身也是一个 Context
 * （包装了 Application），并提供当前登录用户、好友/群组列表、文件上传下载等
 * 常用对象的便捷访问。
 */
public class AppContext extends ContextWrapper implements MallConfig.ConfigProvider {

    private static final String TAG = AppContext.class.getSimpleName();

    /** 连续点击的最小间隔（毫秒）. */
    private static final long CLICK_INTERVAL = 500;

    /** FileProvider 的 authority 后缀（完整 authority 为 包名+后缀）. */
    private static final String FILE_PROVIDER_SUFFIX = ".fileprovider";

    /** 唯一实例. */
    private static AppContext instance = null;

    /** Application 上下文. */
    private static Application application = null;

    /** App 启动初始化是否已完成：未完成前通过 post 提交的任务将排队等待. */
    public static final AtomicBoolean ready = new AtomicBoolean(false);

    /** 服务器域名是否已探测到（只采用第一个可用的域名）. */
    public static final AtomicBoolean domainResolved = new AtomicBoolean(false);

    /** 聊天界面中最近一次选中的图片/视频（交给发送流程使用）. */
    public static ArrayList<LocalMedia> selectedMediaList = null;

    /** 发送指令消息时带上的 q 字段值，未设置时为 null. */
    public static String qValue = null;

    /** ready 之前提交的任务. */
    private static final List<Runnable> pendingTasks = new ArrayList<>();

    /** 主线程 Handler. */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** 上一次点击的时间（用于防止快速重复点击）. */
    private static long lastClickTime = 0;

    /** 聊天消息长按菜单是否正在显示. */
    private static boolean longPressMenuShowing = false;

    /** App 核心管理对象. */
    private ChatAppManager chatAppManager = null;

    private AppContext(Application app) {
        super(app);
    }

    /**
     * 由 MyApplication.onCreate 调用：创建全局上下文与 ChatAppManager（只创建一次）.
     * <p>
     * 实例先于 ChatAppManager 设置好，ChatAppManager 构造过程中可以取到上下文。
     */
    public static synchronized void init(Application app) {
        application = app;   // getContext() is always the Application now running (a later one replaces an earlier)
        if (instance != null)
            return;
        instance = new AppContext(app);
        instance.chatAppManager = new ChatAppManager(app);
        AppLog.logDebug(TAG, "全局上下文已初始化");
    }

    /**
     * 标记 App 启动初始化已完成，并在主线程依次执行之前排队的任务.
     */
    public static void setReady() {
        List<Runnable> tasks;
        synchronized (pendingTasks) {
            ready.set(true);
            tasks = new ArrayList<>(pendingTasks);
            pendingTasks.clear();
        }
        for (Runnable task : tasks)
            mainHandler.post(task);
    }

    /**
     * 在主线程执行任务：App 尚未 ready 时先排队，ready 后再执行.
     */
    public static void post(Runnable task) {
        synchronized (pendingTasks) {
            if (!ready.get()) {
                pendingTasks.add(task);
                return;
            }
        }
        mainHandler.post(task);
    }

    /** @return 全局上下文对象（未初始化时为 null） */
    public static AppContext getInstance() {
        return instance;
    }

    /** @return Application 上下文 */
    public static Context getContext() {
        return application;
    }

    /** @return App 核心管理对象（未初始化时为 null） */
    public static ChatAppManager getChatAppManager() {
        return instance == null ? null : instance.chatAppManager;
    }

    /**
     * 确保 ChatAppManager 已完成初始化：登出（reset）后再次调用时会重建各监听器与本地数据对象.
     *
     * @return ChatAppManager 已存在时返回 true
     */
    public static boolean isInitialed() {
        ChatAppManager manager = getChatAppManager();
        if (manager == null)
            return false;
        manager.initOnce();
        return true;
    }

    /**
     * 游客模式：当前没有已登录的用户.
     */
    public static boolean isGuestMode() {
        ChatAppManager manager = getChatAppManager();
        return manager == null || manager.getCurrentRosterElement() == null;
    }

    /**
     * 是否禁止聊天：未登录（游客模式）时不允许发消息.
     */
    public static boolean isChatForbidden() {
        return isGuestMode();
    }

    /**
     * 是否为快速重复点击：距上一次点击不足 CLICK_INTERVAL 毫秒时返回 true.
     */
    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < CLICK_INTERVAL)
            return true;
        lastClickTime = now;
        return false;
    }

    /**
     * 包装点击监听器：CLICK_INTERVAL 毫秒内的重复点击将被忽略.
     */
    public static View.OnClickListener throttle(final View.OnClickListener listener) {
        return new View.OnClickListener() {
            private long lastTime = 0;

            @Override
            public void onClick(View v) {
                long now = SystemClock.elapsedRealtime();
                if (now - lastTime < CLICK_INTERVAL)
                    return;
                lastTime = now;
                listener.onClick(v);
            }
        };
    }

    public static void setLongPressMenuShowing(boolean showing) {
        longPressMenuShowing = showing;
    }

    /** 长按菜单正在显示时不再弹出新的长按菜单. */
    public static boolean isLongPressDisabled() {
        return longPressMenuShowing;
    }

    /** @return FileProvider 的 authority 后缀 */
    public static String getFileProviderAuthoritySuffix() {
        return FILE_PROVIDER_SUFFIX;
    }

    /** @return 本 App 的 FileProvider authority（包名+后缀） */
    public static String provider() {
        return getContext().getPackageName() + getFileProviderAuthoritySuffix();
    }

    /**
     * 被服务端强制下线（如账号在其它设备登录）：提示原因后执行登出.
     *
     * @param message 下线原因（显示给用户）
     */
    public static void forceLogout(final String message) {
        AppLog.logWarn(TAG, "被强制下线：" + message);
        mainHandler.post(() -> {
            Context context = getContext();
            if (message != null && message.length() > 0)
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            AppHelper.logout(context);
        });
    }

    /**
     * 登出完成后要执行的动作：回到登录界面.
     */
    public static Runnable getLogoutCallback() {
        return () -> {
            Context context = getContext();
            Intent intent = new Intent(context, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        };
    }

    /*************************** 当前登录用户 ***************************/

    /**
     * @return 当前登录用户的信息，未登录时为 null
     */
    public RosterElementEntity2 getLocalUserInfo() {
        return chatAppManager == null ? null : chatAppManager.getCurrentRosterElement();
    }

    /**
     * 设置当前登录用户的信息（非 RosterElementEntity2 时按 JSON 转换）.
     */
    public void setLocalUserInfo(RosterElementEntity user) {
        if (chatAppManager == null)
            return;
        RosterElementEntity2 re = null;
        if (user instanceof RosterElementEntity2)
            re = (RosterElementEntity2) user;
        else if (user != null) {
            Gson gson = new Gson();
            re = gson.fromJson(gson.toJson(user), RosterElementEntity2.class);
        }
        chatAppManager.setCurrentRosterElement(re);
    }

    /** 清除当前登录用户的信息. */
    public void clearLocalUser() {
        if (chatAppManager != null)
            chatAppManager.setCurrentRosterElement(null);
    }

    /**
     * 释放 IM 框架资源并清理登录状态（下次 ChatAppManager.initOnce 时重建）.
     */
    public void release() {
        if (chatAppManager != null)
            chatAppManager.reset();
    }

    /*************************** 数据与管理对象 ***************************/

    private final OfflineMsgHandler offlineMsgHandler = new OfflineMsgHandler();

    /** @return 离线消息入库处理对象 */
    public OfflineMsgHandler getOfflineMsgHandler() {
        return offlineMsgHandler;
    }

    /** @return 好友列表数据对象 */
    public RosterProvider getFriendsListProvider() {
        return chatAppManager == null ? null : chatAppManager.getFriendsListProvider();
    }

    /** @return 群组列表数据对象 */
    public GroupListManager getGroupsProvider() {
        return chatAppManager == null ? null : chatAppManager.getGroupsProvider();
    }

    /** @return 单聊消息缓存 */
    public MessageCache getChatMessageCache() {
        return chatAppManager == null ? null : chatAppManager.getChatMessageCache();
    }

    /** @return 群聊消息缓存 */
    public GroupMessageStore getGroupChatMessageCache() {
        return chatAppManager == null ? null : chatAppManager.getGroupChatMessageCache();
    }

    /** @return 表情数据加载对象 */
    public FaceLoader getFaceProvider() {
        return chatAppManager == null ? null : chatAppManager.getFaceProvider();
    }

    /** @return 好友请求未读数（角标）计数器 */
    public ObservableCounter getFriendRequestBadge() {
        return chatAppManager == null ? null : chatAppManager.getFriendRequestBadge();
    }

    /** @return 大文件下载管理器 */
    public BigFileDownloadManager getDownloadManager() {
        return chatAppManager == null ? null : chatAppManager.getDownloadManager();
    }

    /** @return 大文件上传管理器 */
    public BigFileUploadManager getBigFileUploadManager() {
        return chatAppManager == null ? null : chatAppManager.getBigFileUploadManager();
    }

    /** 商城配置：由 ChatAppManager 提供. */
    @Override
    public MallConfig getConfig() {
        return chatAppManager == null ? null : chatAppManager.getConfig();
    }

    /** 标题栏中显示的APP名称最多显示的字数，超出部分以省略号代替. */
    private static final int MAX_APP_NAME_LEN = 6;

    /** 头像查看器的当前状态. */
    private final app.avatar.AvatarViewManager avatarViewManager = new app.avatar.AvatarViewManager();

    /** 保存“不显示在我的小程序中”的小程序id的配置项（多个id以逗号分隔）. */
    private static final String PREF_EXCLUDED_APPLET_IDS = "excluded_applet_ids";

    /**
     * 格式化在标题栏（“返回xxx”处）显示的APP名称：去掉首尾空白，过长时截断并以“…”结尾.
     */
    public static String formatAppName(String appName) {
        if (appName == null)
            return "";
        String name = appName.trim();
        if (name.length() > MAX_APP_NAME_LEN)
            name = name.substring(0, MAX_APP_NAME_LEN) + "…";
        return name;
    }

    public app.avatar.AvatarViewManager getAvatarViewManager() {
        return avatarViewManager;
    }

    /**
     * 需从“我的小程序”列表中排除的小程序id（保存在当前用户的配置中），未设置时返回空列表.
     */
    public static List<String> getExcludedAppletIds() {
        List<String> ids = new ArrayList<>();
        Context ctx = getContext();
        if (ctx == null)
            return ids;
        String saved = app.util.SharedPrefsUtils.getStringPref(ctx, PREF_EXCLUDED_APPLET_IDS, null);
        if (saved != null) {
            for (String id : saved.split(",")) {
                if (id.trim().length() > 0)
                    ids.add(id.trim());
            }
        }
        return ids;
    }
}
