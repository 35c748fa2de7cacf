package voice;

/**
 * 当前正在进行的音视频通话界面.
 * <p>
 * 通话界面（VideoActivityNew）实现本接口并登记到 ChatAppManager#setCurrentUser，
 * 收到对方的“结束通话”“切到纯语音”“切回视频”等指令时由 ChatMessageEventProcessor 回调。
 */
public interface CurrentUser {

    /** 关闭通话界面. */
    void finish();

    /** 在通话界面上显示状态提示. */
    void showStatus(String hint, boolean playSound);

    /**
     * 开启“视频通话”模式.
     *
     * @param auto_b true 表示由对方触发的自动切换（同步切换按钮状态）
     */
    void onVideoChatStarted(boolean auto_b);

    /**
     * 开启“即时语音”模式.
     *
     * @param auto_b true 表示由对方触发的自动切换（同步切换按钮状态）
     */
    void onVoiceChatStarted(boolean auto_b);

    /** 显示提示（如“对方已退出通话”）. */
    default void showHint(String hint, boolean playSound) {
        showStatus(hint, playSound);
    }

    /** 对方关闭了视频：切到纯语音模式. */
    default void switchToAudioOnly(boolean auto_b) {
        onVoiceChatStarted(auto_b);
    }

    /** 对方重新开启了视频：切回视频模式. */
    default void switchToVideo(boolean auto_b) {
        onVideoChatStarted(auto_b);
    }
}
