/*
 * Handles taps on the send-voice button of the temporary chat screen, passing each tap through the
 * same time-based click filter as the album button. When a tap is accepted and the peer is not
 * already a friend, the voice permission is checked, and its callback scrolls the list to the end
 * and shows a voice dialog. The dialog is created once and stored on the activity, which hides it
 * in onPause and dismisses it in onDestroy.
 */
package com.renvovan.rainbowchat.logic.chat_guest;

import android.view.View;

import com.renvovan.rainbowchat.ClickFilterHook;
import com.renvovan.rainbowchat.Constants;
import com.renvovan.rainbowchat.logic.chat_root.sendvoice.SendVoiceDialog;

import permission.PermissionHelper;

import java.util.Observable;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;

import org.aspectj.runtime.reflect.Factory;

/**
 * “发语音”按钮的点击事件监听器（点击经过防重复点击过滤）。
 */
class SendVoiceClickListener implements View.OnClickListener {
    private static JoinPoint.StaticPart staticPart = null;
    final TempChattingActivity activity;

    static {
        initStaticPart();
    }

    SendVoiceClickListener(TempChattingActivity activity) {
        this.activity = activity;
    }

    private static void initStaticPart() {
        Factory factory = new Factory("TempChattingActivity.java", SendVoiceClickListener.class);
        staticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.renvovan.rainbowchat.logic.chat_guest.TempChattingActivity$1",
                        "android.view.View", "v", "", "void"), 319);
    }

    /**
     * Used as the permission callback; both parameters are ignored.
     */
    private void showSendVoiceDialog(Observable o, Object data) {
        activity.listAdapter.showLastItem();

        // The dialog is built on the first accepted tap and then reused, so later taps only show
        // it again.
        if (activity.sendVoiceDialog == null)
            activity.sendVoiceDialog = new SendVoiceDialog(activity.self(), activity.friendId, Constants.CHAT_TYPE_NORMAL_CHAT_VALUE);
        activity.sendVoiceDialog.show();
    }

    private static final void onClickBody(SendVoiceClickListener listener, View view, JoinPoint joinPoint) {
        // When the peer is already cached as a friend, handleAlreadyFriend shows its confirm
        // dialog and returns true, and no permission request or voice dialog follows.
        if (listener.activity.handleAlreadyFriend())
            return;

        PermissionHelper.checkVoicePermission(listener.activity.self(),
                (o, data) -> listener.showSendVoiceDialog(o, data), null);
    }

    // 距上次点击未超过间隔时间的点击会被忽略
    private static final void onClickFiltered(SendVoiceClickListener listener, View view, JoinPoint joinPoint,
            ClickFilterHook aspect, ProceedingJoinPoint proceedingJoinPoint) {
        long currentTimeMillis = System.currentTimeMillis();
        // The last-click time is read and written through static ClickFilterHook accessors, so the
        // album and voice listeners share it. A tap on one can suppress a quick tap on the other.
        if (currentTimeMillis - ClickFilterHook.getLastClickTime() >= ClickFilterHook.getClickInterval()) {
            ClickFilterHook.setLastClickTime(currentTimeMillis);
            try {
                // Any Throwable from the body, including one from the permission check, is
                // swallowed here.
                onClickBody(listener, view, proceedingJoinPoint);
            } catch (Throwable e) {
            }
        }
    }

    @Override
    public void onClick(View arg0) {
        JoinPoint joinPoint = Factory.makeJP(staticPart, this, this, arg0);
        onClickFiltered(this, arg0, joinPoint, ClickFilterHook.aspectOf(), (ProceedingJoinPoint) joinPoint);
    }
}
