/*
 * Holds one process-wide instance that lazily creates and caches a VcController and a
 * P2PController, and starts the call screen by class name. getInstance, both getters and
 * clearCache are synchronized, so creation and release do not interleave. After clearCache, the
 * next getter call builds a fresh object. enterCallAsCaller and enterCallAsReceiver differ only in
 * the receive flag they pass to enterCall.
 */
package voice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.vc.core.VcController;

import app.util.AppLog;

import net.x52im.rainbowav.sdk.P2PController;

/**
 * 实时音视频引擎的持有者.
 * <p>
 * 全局唯一，持有音视频引擎控制器（VcController）与点对点通话引擎（P2PController），
 * 并负责以“发起方”或“接听方”身份进入通话界面。登出时由 ChatAppManager 调用
 * {@link #clearCache()} 释放引擎，下次使用时重新创建。
 */
public class CacheManager {
    private static final String TAG = CacheManager.class.getSimpleName();

    /** 音视频通话界面. */
    private static final String CALL_ACTIVITY = "com.renvovan.rainbowchat.logic.chat_friend.vv.VideoActivityNew";

    private static CacheManager instance = null;

    private final Context context;
    private VcController vcController = null;
    private P2PController engine = null;

    private CacheManager(Context context) {
        // The application context is kept when there is one, so the singleton does not hold on to
        // an activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized CacheManager getInstance(Context context) {
        // Only the first caller's context is used; contexts passed later are ignored.
        if (instance == null)
            instance = new CacheManager(context);
        return instance;
    }

    /** 音视频引擎控制器（音频采集/播放、摄像头）. */
    public synchronized VcController getVcController() {
        if (vcController == null)
            vcController = new VcController();
        return vcController;
    }

    /** 点对点通话引擎（发起/接听/挂断及通话事件监听）. */
    public synchronized P2PController getEngine() {
        if (engine == null)
            engine = new P2PController();
        return engine;
    }

    /**
     * 释放音视频引擎：停止音频并丢弃引擎对象，下次 get 时重建.
     */
    public synchronized void clearCache() {
        if (vcController != null) {
            // A failure in uninit is logged and swallowed so that the references are still dropped
            // below.
            try {
                vcController.uninit();
            } catch (Exception e) {
                AppLog.logError(TAG, "释放音视频引擎时出错：" + e.getMessage());
            }
        }
        // Both references are cleared even if uninit threw, so the next getter call recreates
        // them.
        vcController = null;
        engine = null;
    }

    /**
     * 以“发起方”身份进入通话界面（对方已同意请求）.
     *
     * @param chatType 2 视频聊天，1 纯语音聊天
     */
    public static void enterCallAsCaller(Activity activity, int chatType, long toAccount, String nickName) {
        enterCall(activity, false, chatType, toAccount, nickName);
    }

    /**
     * 以“接听方”身份进入通话界面（本方已同意对方的请求）.
     *
     * @param chatType 2 视频聊天，1 纯语音聊天
     */
    public static void enterCallAsReceiver(Activity activity, int chatType, long toAccount, String nickName) {
        enterCall(activity, true, chatType, toAccount, nickName);
    }

    private static void enterCall(Activity activity, boolean receive, int chatType, long toAccount, String nickName) {
        AppLog.logVerbose(TAG, "进入音视频通话：receive=" + receive + ", chatType=" + chatType + ", toAccount=" + toAccount + "(" + nickName + ")");
        Intent intent = new Intent();
        // The activity is named by a string, so a wrong name only surfaces when startActivity
        // runs, as ActivityNotFoundException.
        intent.setClassName(activity, CALL_ACTIVITY);
        intent.putExtra("receive", receive);
        intent.putExtra("toAccount", toAccount);
        // The screen receives receive, toAccount and type as extras; nickName appears only in the
        // log line above.
        intent.putExtra("type", chatType);
        activity.startActivity(intent);
    }
}
