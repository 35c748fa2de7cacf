/*
 * Progress dialog tied to one message revoke. show records the fingerprint of the message being
 * revoked and starts the timed dialog. hide closes it only when the finishing fingerprint matches,
 * is null, or nothing is pending. A timeout callback warns the user and closes it regardless. The
 * stored fingerprint is the state shared by these paths and is cleared on every close.
 */
package com.renvovan.rainbowchat.logic.chat_root.impl;

import android.app.Activity;

import com.selsatec.android.widget.TimedProgressDialog;
import com.selsatec.android.widget.WidgetUtils;

/**
 * 消息撤回时显示的进度条dialog：撤回指令发出时显示，收到该消息撤回指令送达（QoS确认）
 * 的广播后关闭；超时未送达则提示用户并关闭。
 */
public class MessageRevokingDialogProgess extends TimedProgressDialog {

    /** 撤回指令送达的超时时长（毫秒） */
    private static final int REVOKE_TIMEOUT = 15 * 1000;

    /** 当前正在撤回的消息指纹 */
    private String fpForMessage = null;

    private final Activity activity;

    public MessageRevokingDialogProgess(Activity activity) {
        // The limit handed to the base dialog is 15 * 1000 = 15000 ms.
        super(activity, "正在撤回消息…", REVOKE_TIMEOUT);
        this.activity = activity;
    }

    /**
     * 显示进度条，并开始超时计时。
     *
     * @param fpForMessage 被撤回消息的指纹
     */
    public void show(String fpForMessage) {
        // A later show replaces the earlier fingerprint, so only the newest revoke can close the
        // dialog by fingerprint.
        this.fpForMessage = fpForMessage;
        // 超时仍未收到撤回指令的送达确认时，提示并关闭进度条
        this.setObsrver((o, arg) -> {
            if (activity != null && !activity.isFinishing())
                WidgetUtils.showToast(activity, "消息撤回超时，请稍后再试", WidgetUtils.ToastType.WARN);
            // Passing null closes the dialog whatever fingerprint is pending; the toast is skipped
            // when the activity is finishing, but the close still happens.
            hide(false, null);
        });
        this.showProgressDialogForPairing(true);
    }

    /**
     * 关闭进度条。
     *
     * @param animated     是否使用动画（本实现没有动画，保留以便调用方区分关闭的场景）
     * @param fpForMessage 撤回完成的消息指纹：为null时无条件关闭，否则只在与正在撤回的消息一致时关闭
     */
    public void hide(boolean animated, String fpForMessage) {
        // Example: with "A" pending, hide(x, "B") returns and the dialog stays open, while hide(x,
        // "A") or hide(x, null) closes it; with nothing pending, any fingerprint closes it.
        if (fpForMessage != null && this.fpForMessage != null && !this.fpForMessage.equals(fpForMessage))
            return;
        // The fingerprint is cleared before closing, so a repeat call for the same message finds
        // nothing pending and simply closes.
        this.fpForMessage = null;
        if (isShowing())
            this.showProgressDialogForPairing(false);
        else
            this.tryClearForWeak();
    }

    /** 当前正在撤回的消息指纹 */
    public String getFpForMessage() {
        return fpForMessage;
    }
}
