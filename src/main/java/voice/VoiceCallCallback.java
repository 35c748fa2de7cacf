package voice;

import android.view.ViewGroup;

/**
 * 聊天界面内实时语音通话的状态与控制（由 VoiceCallController 实现）.
 */
public interface VoiceCallCallback {

    /** @return 正在呼叫或通话中（此时不能再接听新的呼叫） */
    boolean isCalling();

    /** @return 实时语音通话正在进行中 */
    boolean isChatting();

    /**
     * 开始实时语音通话.
     *
     * @param asCaller  true 表示本方是主叫方（对方已同意），false 表示本方是被叫方（本方已同意）
     * @param friendUid 通话对方的uid
     * @param extra     附加参数，小于0表示无
     */
    void startVoiceChat(boolean asCaller, String friendUid, int extra);

    /**
     * 结束实时语音通话.
     *
     * @param notifyPeer true 表示通知对方本次通话已结束
     */
    void endVoiceChat(boolean notifyPeer);

    /**
     * 被叫方同意对方的呼叫：向主叫方发出同意应答并开始通话.
     *
     * @param asCaller  本方是否主叫方（接听时为 false）
     * @param friendUid 主叫方uid
     * @param extra     附加参数，小于0表示无
     * @return 0 表示应答已发出
     */
    int sendCallResponse(boolean asCaller, String friendUid, int extra);

    /**
     * 重置呼叫状态（如接听失败后）.
     *
     * @param chatting 重置后的通话状态
     */
    void resetCallState(boolean chatting);

    /** @return 通话状态栏（通话中显示，其余时间隐藏） */
    ViewGroup getStatusHandler();
}
