/*
 * Holds the app-wide IM and local-data objects and drives their lifecycle. The constructor calls
 * initConfig, which points ConfigEntity at the server address and port and then runs initOnce;
 * initOnce builds the listeners, caches, stores, file managers, revoking manager and mall config,
 * and registers the listeners with AppSettings. The initialized flag makes initOnce a one-time
 * step until reset clears it through markUninitialized; reset also detaches the listeners, drops
 * session values and local stores, and clears caches, the last step on a background thread.
 * setupSdk re-registers listeners without rebuilding any data objects, and reuses any listener it
 * already holds. Session values are plain fields set from outside and read through getters, while
 * the static logout sends the logout request off the main thread, then releases AppContext and
 * calls back.
 */
package com.renvovan.rainbowchat;

import app.AppContext;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;

import app.alarm.AlarmManager;
import app.alarm.FaceLoader;
import app.alarm.GroupListManager;
import app.alarm.GroupMessageStore;
import app.alarm.MessageCache;
import app.alarm.ObservableCounter;
import app.alarm.RosterProvider;
import app.chat.event.ChatDataReceiver;
import app.chat.event.ChatLoginListener;
import app.chat.event.ImConnectionListener;

import com.selsatec.android.widget.WidgetUtils;
import com.renvovan.mall.DefaultMallConfig;
import com.renvovan.mall.MallConfig;
import com.renvovan.rainbowchat.bean.RosterElementEntity2;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_root.impl.MessageRevokingManager;
import com.renvovan.rainbowchat.logic.main.LoginActivity;
import com.renvovan.rainbowchat.network.http.bigfile.BigFileDownloadManager;
import com.renvovan.rainbowchat.network.http.bigfile.BigFileUploadManager;

import cleanup.AppDataCleaner;
import logging.Logger2;
import settings.AppSettings;
import im.ImRequest;
import executor.BackgroundExecutor;
import voice.CacheManager;
import voice.CurrentUser;

import java.util.Observer;

import net.x52im.mobileimsdk.android.conf.ConfigEntity;

/**
 * 应用核心管理类.
 * <p>
 * 统一管理 App 的 IM 连接配置、IM 监听器、本地数据与缓存对象、
 * 大文件上传/下载管理器、消息撤回管理器以及商城配置，
 * 并提供登出与重置等全局操作。
 */
public class ChatAppManager implements MallConfig.ConfigProvider {

    /** 本类TAG. */
    private static String TAG = "f";

    /** App的Context上下文对象的引用. */
    private final Application application;

    /** IM连接监听器. */
    private ImConnectionListener imConnectionListener = null;
    /** IM核心通信数据接收器对象. */
    private ChatDataReceiver chatDataReceiver = null;
    /** IM消息送达（QoS）监听器. */
    private ChatLoginListener qosListener = null;

    /** 本次聊天双方中，自已这一方的信息对象. */
    private RosterElementEntity2 currentRosterElement = null;

    /** 存放各聊天对象对应的聊天信息实体：以便界面上访问之, 全局都能访问·. */
    private MessageCache chatMessageCache = null;

    /**
     * Group-chat counterpart of chatMessageCache: initOnce creates it and reset sets it to null,
     * so it is null between a reset and the next initOnce.
     */
    private GroupMessageStore groupChatMessageCache = null;

    /** 本地数据存储对象. */
    private AlarmManager dataStore = null;

    /** 本地好友列表数据管理类的对象. */
    private RosterProvider friendsListProvider = null;

    /** 本地群列表数据管理类的对象. */
    private GroupListManager groupsProvider = null;

    /** 表情数据的加载对象. */
    private FaceLoader faceProvider = null;

    /** 未读好友请求数的计数对象. */
    private ObservableCounter friendRequestBadge = null;

    /** 跟大文件上传相关的逻辑. */
    private BigFileUploadManager bigFileUploadManager = null;

    /** 跟大文件下载相关的逻辑. */
    private BigFileDownloadManager downloadManager = null;

    /** 消息撤回管理器类的对象. */
    private MessageRevokingManager revokingManager = null;

    /** 商城配置对象. */
    private MallConfig mallSession = null;

    /**
     * Session values are filled in through the setters and cleared to null by reset; this class
     * never derives them itself.
     */
    private String userName = null;
    private String token = null;
    private String sessionId = null;
    /**
     * Logged-in user object, set from outside and nulled by reset along with the session strings.
     */
    private CurrentUser currentUser = null;
    /**
     * Only read and written through setReadyFlag and isReadyFlag; reset leaves its value as it
     * was.
     */
    private boolean readyFlag = false;

    /** 当前正在前台聊天的好友/陌生人uid与群id（不在聊天界面时为null），用于决定是否提醒新消息. */
    private String currentChattingId = null;
    private String currentFrontGroupChattingGroupID = null;

    /**
     * Guard for initOnce. It stays false until initOnce finishes its body, and only
     * markUninitialized, which reset calls, sets it back to false. Because it is set last, an
     * exception inside initOnce leaves it false, so the next call starts over.
     */
    private boolean initialized;

    static {
        // 初始化 WidgetUtils 的静态配置
        WidgetUtils.b = 31;
    }

    /**
     * Construction already runs initConfig and therefore initOnce, so every getter backed by
     * initOnce returns a live object right after construction, until reset is called.
     */
    public ChatAppManager(Application application){
        this.application = application;

        initConfig();
    }

    /**
     * Clears the CacheManager cache tied to the application context; reset schedules it on
     * BackgroundExecutor so the clearing does not run on the caller's thread.
     */
    private void releaseCache() {
        CacheManager cm = CacheManager.getInstance(application);
        cm.clearCache();
    }

    /**
     * 异步通知服务器下线并释放 IM 资源，完成后回调 callback.
     */
    public static void logout(Context context, Observer callback){
        // The callback travels through the varargs of execute and is copied into the task's own
        // field in doInBackground; onPostExecute runs after that step on the main thread and reads
        // the field.
        new AsyncTask<Object, Integer, Integer>(){
            private Observer callback = null;

            @Override
            protected Integer doInBackground(Object... paramArrayOfParams) {
                // Stays -1 when no local user exists or sendLogout throws; onPostExecute logs any
                // non-zero code as a failure, but only if a local user is still present there.
                int code = -1;
                try {
                    // With execute(callback) the array has one element; a null callback leaves the
                    // field null, and no callback runs later.
                    if(paramArrayOfParams != null)
                        callback = (Observer)paramArrayOfParams[0];

                    // 首先告诉服务器自已要下线了
                    if (AppContext.getInstance().getLocalUserInfo()!=null)
                        code = ImRequest.getInstance().sendLogout();
                }
                catch (Exception e) {
                    // 防止以上代码因各种原因导致出错而影响代码继续执行到下面的释放和退出代码
                    Logger2.b(TAG, "错误发生于doLogout:sendLoginout时："+e.getMessage());
                }

                return code;
            }

            @Override
            protected void onPostExecute(Integer code)
            {
                // The release and the callback below run whether or not the request was sent, so
                // the callback fires even on failure.
                if (AppContext.getInstance().getLocalUserInfo()!=null)
                {
                    // 显示结果
                    if(code == 0) {
                        Logger2.a(LoginActivity.class.getSimpleName(), "注销登陆请求已成功发出！");
                    }
                    else {
                        Logger2.e(LoginActivity.class.getSimpleName(), "注销登陆请求发送失败。错误码是："+code+"！");
                    }
                }

                // This has its own try block so an exception from release cannot skip the
                // callback.
                try {
                    // 释放MobileIMSDK框架的所有资源和配置信息
                    AppContext.getInstance().release();
                } catch (Exception e) {
                    Logger2.b(TAG, "错误发生于logoutMobileIMSDK:onPostExecute:releaseMobileIMSDK()时："+e.getMessage());
                }

                // 回调
                if(callback != null)
                    callback.update(null, null);
            }
        }.execute(callback);
    }

    /**
     * Tears down the signed-in state: it releases AppSettings, clears the initialized flag,
     * detaches the three listeners, drops session values and local stores, and then clears cached
     * data. The listener objects stay in their fields, so setupSdk would register the same
     * instances again, while initOnce builds fresh ones. After reset, getFriendsListProvider,
     * getDataStore, getFriendRequestBadge and similar getters return null until initOnce runs
     * again. The file managers, mallSession and revokingManager are kept; revokingManager is only
     * cleared.
     */
    public void reset(){
        AppSettings.getInstance().release();
        // This must come before any later initOnce call, or initOnce skips its body and the stores
        // nulled below stay null.
        markUninitialized();
        // 将 IM 的 Listener 从 MobileIMSDK 中移除
        AppSettings.getInstance().setConnectionListener(null);
        AppSettings.getInstance().setDataReceiver(null);
        AppSettings.getInstance().setQosListener(null);

        // 清理当前会话与用户信息
        currentRosterElement =  null;
        sessionId = null;
        token = null;
        userName = null;

        // 本地数据与缓存
        friendsListProvider = null;
        groupsProvider = null;
        chatMessageCache = null;
        groupChatMessageCache = null;
        dataStore = null;
        // getFaceProvider recreates this on its next call, so it is usable again right after
        // reset.
        faceProvider = null;

        // 文件相关缓存
        friendRequestBadge = null;
        currentUser = null;

        // 清缓存
        AppDataCleaner.getInstance().clean();

        // 消息撤回
        revokingManager.clear();

        // Cache clearing is handed to BackgroundExecutor, so it may still be running when reset
        // returns.
        BackgroundExecutor.execute(() -> releaseCache());
    }

    /**
     * Only clears the flag; nothing is rebuilt until initOnce or initConfig is called.
     */
    public void markUninitialized() {
        this.initialized = false;
    }


    /**
     * 设置当前登录用户名.
     *
     * @param userName 当前用户名
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * 设置 SessionId.
     *
     * @param sessionId Session 标识
     */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * 设置当前登录用户信息.
     *
     * @param currentUser 当前登录用户对象
     */
    public void setCurrentUser(CurrentUser currentUser) {
        this.currentUser = currentUser;
    }

    /**
     * 设置当前聊天双方中，属于自已这一方的基本信息.
     *
     * @param currentRosterElement RosterElementEntity对象
     */
    public void setCurrentRosterElement(RosterElementEntity2 currentRosterElement) {
        this.currentRosterElement = currentRosterElement;
    }

    public void setReadyFlag(boolean readyFlag) {
        this.readyFlag = readyFlag;
    }

    /**
     * MallConfig.ConfigProvider hook that returns the DefaultMallConfig initOnce built from
     * UrlConfig.getBaseUrl(); reset does not clear it.
     */
    @Override
    public MallConfig getConfig() {
        return mallSession;
    }

    /**
     * 初始化 MobileIMSDK 相关组件.
     * <p>
     * 监听器仅在尚未创建时才会新建，随后重新注册到 IM 核心。
     */
    public void setupSdk() {
        // Unlike initOnce, each listener is created only when its field is null, so after reset
        // the existing instances are registered again; local stores and file managers are not
        // touched.
        if (this.imConnectionListener==null)
            this.imConnectionListener = new ImConnectionListener(application);
        if (this.chatDataReceiver==null)
            this.chatDataReceiver = new ChatDataReceiver(application);
        if (this.qosListener==null)
            this.qosListener = new ChatLoginListener(application);

        // MobileIMSDK聊天核心相关的初始化- START
        // ** 代码.1 初始化IMClientManager的上下文
        AppSettings.getInstance().init(application);
        // ** 代码.2 设置IMClientManager的网络连接及收发监听器
        AppSettings.getInstance().setConnectionListener(imConnectionListener);
        AppSettings.getInstance().setDataReceiver(chatDataReceiver);
        // ** 代码.3 登录/退出、自动登录回调监听器
        AppSettings.getInstance().setQosListener(qosListener);
        // 设置与服务器的通信时长
        ConfigEntity.setSenseMode(ConfigEntity.SenseMode.MODE_10S);
        // Set to false after every registration, just as at the end of the IM part of initOnce.
        AppSettings.configured = false;
        // MobileIMSDK聊天核心相关的初始化- END
    }

    /**
     * 获取本地数据存储对象
     *
     * @return
     */
    public AlarmManager getDataStore() {
        return dataStore;
    }

    /**
     * 获取 MobileIMSDK 的连接事件监听器.
     *
     * @return ImConnectionListener 对象
     */
    public ImConnectionListener getImConnectionListener(){
        return this.imConnectionListener;
    }

    /**
     * 获取下载管理器.
     *
     * @return BigFileDownloadManager 对象
     */
    public BigFileDownloadManager getDownloadManager(){
        return this.downloadManager;
    }

    /**
     * 获取大文件上传管理器.
     *
     * @return BigFileUploadManager 对象
     */
    public BigFileUploadManager getBigFileUploadManager(){
        return this.bigFileUploadManager;
    }

    /**
     * 获取当前登录用户名.
     *
     * @return 当前用户名
     */
    public String getUserName() {
        return userName;
    }

    /**
     * 获取 SessionId.
     *
     * @return Session 标识
     */
    public String getSessionId() {
        return sessionId;
    }

    /**
     * 获取当前用户 Token.
     *
     * @return Token 字符串
     */
    public String getToken() {
        return token;
    }

    /**
     * 获取当前登录用户信息.
     *
     * @return 当前登录用户对象
     */
    public CurrentUser getCurrentUser() {
        return currentUser;
    }

    /**
     * 获取表情数据的加载对象（首次访问时创建）.
     *
     * @return
     */
    public FaceLoader getFaceProvider(){
        // The loader is created on first access, and again after reset has nulled it.
        if (this.faceProvider == null)
            this.faceProvider = new FaceLoader(this.application);

        return this.faceProvider;
    }

    /**
     * 获取本地好友列表数据管理对象.
     *
     * @return
     */
    public RosterProvider getFriendsListProvider() {
        return friendsListProvider;
    }

    /**
     * 获取未读好友请求数的计数对象.
     *
     * @return ObservableCounter 对象
     */
    public ObservableCounter getFriendRequestBadge() {
        return friendRequestBadge;
    }

    /**
     * 获取群聊消息内容缓存管理对象.
     *
     * @return GroupMessageStore 对象
     */
    public GroupMessageStore getGroupChatMessageCache() {
        return groupChatMessageCache;
    }

    /**
     * 获取本地群列表数据管理对象.
     *
     * @return GroupListManager 对象
     */
    public GroupListManager getGroupsProvider() {
        return groupsProvider;
    }

    /**
     * 获取当前聊天中自身的联系人/用户对象.
     *
     * @return RosterElementEntity2 对象
     */
    public RosterElementEntity2 getCurrentRosterElement() {
        return currentRosterElement;
    }

    /**
     * 获取消息撤回管理器.
     *
     * @return MessageRevokingManager 对象
     */
    public MessageRevokingManager getRevokingManager() {
        return revokingManager;
    }

    /**
     * 读取存放各聊天对象对应的聊天信息实体的对象: 以便界面上访问之, 全局都能访问.
     *
     * @return the mapSessionEntity
     */
    public MessageCache getChatMessageCache() {
        return this.chatMessageCache;
    }

    /**
     * 获取 App 层核心事件监听器 ChatDataReceiver.
     *
     * @return ChatDataReceiver 对象
     */
    public ChatDataReceiver getChatDataReceiver() {
        return this.chatDataReceiver;
    }

    /**
     * 初始化 App 级别配置信息.
     * <p>
     * 设置 IM 服务器地址与端口号，然后执行一次性的初始化。
     */
    //聊天服务器 IP 配置
    public void initConfig() {
		// The address comes from UrlConfig.getApiBaseUrl() and the port from ServerUrls.imPort,
		// which reads system property app.im.port and falls back to 9903; both are static fields,
		// shared across the process.
		ConfigEntity.serverAddress = UrlConfig.getApiBaseUrl();

        // 聊天服务器的默认端口号
		ConfigEntity.serverPort = ServerUrls.imPort;

        Logger2.a(TAG, "当前im链接的地址是：" + ConfigEntity.serverAddress);

        // Runs last, so listeners and stores are created after the server settings are in place;
        // calling initConfig again updates the settings, but initOnce does nothing while
        // initialized is true.
        initOnce();
    }

    public void initOnce(){
        // Creates new listener objects without checking the fields, replacing any earlier ones,
        // then registers them and builds every local store, both file managers, the revoking
        // manager and the mall config in one pass.
        if (!initialized){
            // 创建 imMessageListener 对象
            imConnectionListener = new ImConnectionListener(application);
            // 聊天核心事件回调监听者对象
            chatDataReceiver = new ChatDataReceiver(application);
            // 注册登录/登出的回调监听者对象
            qosListener = new ChatLoginListener(application);
            // MobileIMSDK核心相关的初始化- START
            // ** 代码.1 初始化IMClientManager的上下文
            AppSettings.getInstance().init(application);

            // ** 代码.2 设置IMClientManager的网络连接及收发监听器
            AppSettings.getInstance().setConnectionListener(imConnectionListener);
            AppSettings.getInstance().setDataReceiver(chatDataReceiver);
            // ** 代码.3 登录/退出、自动登录回调监听器
            AppSettings.getInstance().setQosListener(qosListener);

            // 设置与服务器的通信时长
            ConfigEntity.setSenseMode(ConfigEntity.SenseMode.MODE_10S);

            AppSettings.configured = false;
            // MobileIMSDK核心相关的初始化- END

            this.friendsListProvider = new RosterProvider();
            // 本地群列表数据信息
            this.groupsProvider = new GroupListManager();
            // 初始化存放聊天信息对象
            this.chatMessageCache = new MessageCache();
            // 初始化聊天发送/接收数据缓存对象
            this.groupChatMessageCache = new GroupMessageStore();
            // 初始化本地数据存储对象
            this.dataStore = new AlarmManager(application);

            // 初始化文件缓存数据
            this.friendRequestBadge = new ObservableCounter();

            // 初始化大文件上传管理器
            this.bigFileUploadManager = new BigFileUploadManager(this.application);
            // 初始化大文件下载管理器
            this.downloadManager = new BigFileDownloadManager(this.application);

            // 初始化消息撤回管理器
            this.revokingManager = new MessageRevokingManager();



            // 商城
            this.mallSession = new DefaultMallConfig(UrlConfig.getBaseUrl());
            // Set only after every object above has been created.
            initialized = true;
        }
    }

    // 判断是否是自已
    public boolean isSelf(String user_uid) {
        // Compares against the uid of the current roster element; it returns false when no element
        // is set or user_uid is null, so isSelf(null) is false even after login.
        RosterElementEntity entity = getCurrentRosterElement();
        return entity != null && (user_uid != null) && user_uid.equals(entity.getUser_uid());
    }

    /**
     * Holds whatever setCurrentChattingId last stored; reset does not clear it.
     */
    public String getCurrentChattingId() {
        return currentChattingId;
    }

    public void setCurrentChattingId(String currentChattingId) {
        this.currentChattingId = currentChattingId;
    }

    public void setCurrentFrontGroupChattingGroupID(String currentFrontGroupChattingGroupID) {
        this.currentFrontGroupChattingGroupID = currentFrontGroupChattingGroupID;
    }

    public boolean isReadyFlag() {
        return readyFlag;
    }


    /**
     * 消息送达状态（QoS应答/丢失）的回调监听器：聊天界面可在其上挂一个观察者，发送状态变化时刷新列表.
     */
    public ChatLoginListener getMessageStatusProvider() {
        // Returns the object registered through AppSettings.setQosListener, so it is the same
        // instance the IM layer was given; reset keeps it in the field.
        return qosListener;
    }
}
