/*
 * Drives a live voice call inside a friend's chat screen. startVoiceChat brings up the audio
 * engine, shows the status bar and registers this object with ChatAppManager, so the peer's call
 * events arrive through finish/showStatus. endVoiceChat can tell the peer on a background thread,
 * then hands off to resetCallState(false). That method releases the engine once, hides the bar and
 * unregisters. The volatile calling/chatting flags are read across threads, because the
 * CurrentUser callbacks come from elsewhere and each posts its work to the UI thread.
 */
package voice;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selsatec.android.widget.WidgetUtils;
import com.renvovan.rainbowchat.ChatAppManager;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.RosterElementEntity2;

import java.text.MessageFormat;

import app.AppContext;
import app.chat3.VoiceCallService;
import app.util.AppLog;
import app.util.SoundPlayer;
import executor.BackgroundExecutor;

/**
 * 好友聊天界面内的实时语音通话控制.
 * <p>
 * 通话时启动音频引擎（见 RealTimeVoiceProvider），在界面顶部显示通话状态栏（可挂断），
 * 并登记为 ChatAppManager 的当前通话界面，对方结束通话（typeu 35）时由
 * ChatMessageEventProcessor.handleRealtimeVoiceEnd 通过 showHint/finish 结束本方通话。
 */
public class VoiceCallController extends RealTimeVoiceProvider implements VoiceCallCallback, CurrentUser {

    private static final String TAG = VoiceCallController.class.getSimpleName();

    /** 正在呼叫/通话中. */
    private volatile boolean calling = false;
    /** 实时语音通话进行中. */
    private volatile boolean chatting = false;
    /** 音频引擎是否已启动（需 release）. */
    private boolean audioStarted = false;
    /** 通话对方uid. */
    private String peerUid = null;

    private final ViewGroup statusBar;
    private final TextView statusText;

    public VoiceCallController(Activity activity) {
        super(activity);
        // The bar is inflated against the content view only for layout parameters, then added by
        // hand. Its children are still found through the bar itself even when no content view
        // exists.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        this.statusBar = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.chatting_real_time_voice_status_bar, content, false);
        if (content != null)
            content.addView(this.statusBar);
        this.statusText = (TextView) this.statusBar.findViewById(R.id.chatting_real_time_voice_status_text);
        // Hanging up from the bar ends the call and notifies the peer.
        this.statusBar.findViewById(R.id.chatting_real_time_voice_status_hangup).setOnClickListener(v -> endVoiceChat(true));
    }

    @Override
    public boolean isCalling() {
        // This is true during setup too, because calling is set before the audio starts and
        // chatting only after.
        return calling || chatting;
    }

    @Override
    public boolean isChatting() {
        return chatting;
    }

    @Override
    public ViewGroup getStatusHandler() {
        return statusBar;
    }

    @Override
    public void startVoiceChat(boolean asCaller, String friendUid, int extra) {
        // Only an active chat blocks a second start; a set calling flag alone does not.
        if (chatting)
            return;
        this.peerUid = friendUid;
        this.calling = true;
        initEngineAndHeadsetReceiver();
        // The flag is set before startAudio. If the start fails, endVoiceChat(true) passes its
        // guard thanks to calling=true, and resetCallState still releases the engine.
        this.audioStarted = true;
        if (!startAudio()) {
            AppLog.logError(TAG, "实时语音通话启动失败（音频引擎未能启动），对方uid=" + friendUid);
            WidgetUtils.showToast(activity, activity.getString(R.string.real_time_voice_start_failed), WidgetUtils.ToastType.WARN);
            endVoiceChat(true);
            return;
        }
        this.chatting = true;
        RosterElementEntity2 friend = AppContext.getInstance().getFriendsListProvider().getByUid(friendUid);
        // When the uid is not in the friend list, the status text shows the raw uid.
        String name = friend != null ? friend.getNickNameWithRemark() : friendUid;
        statusText.setText(MessageFormat.format(activity.getString(R.string.real_time_voice_chatting_with), name));
        statusBar.setVisibility(View.VISIBLE);
        ChatAppManager manager = AppContext.getChatAppManager();
        // Registering here is what routes the peer's end-of-call events to finish() and
        // showStatus().
        if (manager != null)
            manager.setCurrentUser(this);
        AppLog.logInfo(TAG, "实时语音通话已开始：asCaller=" + asCaller + "，对方uid=" + friendUid);
    }

    @Override
    public void endVoiceChat(boolean notifyPeer) {
        if (!calling && !chatting)
            return;
        // The uid is copied into a local first. The background send may run after resetCallState
        // has already set peerUid to null.
        final String peer = this.peerUid;
        if (notifyPeer && peer != null) {
            final RosterElementEntity2 me = AppContext.getInstance().getLocalUserInfo();
            if (me != null) {
                BackgroundExecutor.execute(() -> VoiceCallService.sendEndCall(activity, peer, me.getUser_uid()));
            }
        }
        resetCallState(false);
    }

    @Override
    public int sendCallResponse(final boolean asCaller, final String friendUid, final int extra) {
        RosterElementEntity2 me = AppContext.getInstance().getLocalUserInfo();
        if (me == null)
            return -1;
        // The accept response is sent on the caller's thread. Only after it returns 0 is the call
        // start posted to the UI thread. Any other code is logged and returned, and -1 means there
        // is no local user.
        int code = VoiceCallService.sendCallResponse(activity, friendUid, me.getUser_uid(), true, extra);
        if (code == 0)
            activity.runOnUiThread(() -> startVoiceChat(asCaller, friendUid, extra));
        else
            AppLog.logError(TAG, "同意实时语音通话的应答发送失败，code=" + code);
        return code;
    }

    @Override
    public void resetCallState(boolean chatting) {
        // resetCallState(true) only sets both flags and returns. false clears them first, then
        // tears down the audio, the bar and the registration.
        this.chatting = chatting;
        this.calling = chatting;
        if (chatting)
            return;
        if (audioStarted) {
            audioStarted = false;
            release();
        }
        statusBar.setVisibility(View.GONE);
        ChatAppManager manager = AppContext.getChatAppManager();
        // The current user is cleared only when it is this controller, so a registration made by
        // another screen is kept.
        if (manager != null && manager.getCurrentUser() == this)
            manager.setCurrentUser(null);
        this.peerUid = null;
    }

    /*************************** CurrentUser：对方发来的通话事件 ***************************/

    /** 对方结束了通话. */
    @Override
    public void finish() {
        // The peer ended the call, so nothing is sent back to it.
        activity.runOnUiThread(() -> endVoiceChat(false));
    }

    @Override
    public void showStatus(final String hint, final boolean playSound) {
        // Runs on the UI thread because it touches views and shows a toast. The end sound plays
        // first when asked.
        activity.runOnUiThread(() -> {
            if (playSound)
                SoundPlayer.playEndSound(activity);
            statusText.setText(hint);
            WidgetUtils.showToast(activity, hint, WidgetUtils.ToastType.INFO);
        });
    }

    @Override
    public void onVideoChatStarted(boolean auto_b) {
        activity.runOnUiThread(() -> statusText.setText(activity.getString(R.string.video_call_common_hint)));
    }

    @Override
    public void onVoiceChatStarted(boolean auto_b) {
        activity.runOnUiThread(() -> statusText.setText(activity.getString(R.string.video_call_voice_running)));
    }
}
