/*
 * Shows a progress dialog, or runs a login callback, and after a timeout in milliseconds runs a
 * Runnable that calls the callback again and notifies an Observer with null arguments. Hiding
 * cancels that pending Runnable, and tryClearForWeak then drops the dialog, activity, observer and
 * callback references, so a hidden instance keeps none of them. The String and resource
 * constructors build the dialog through init; the Runnable constructor only sets up the handler.
 */
package com.selsatec.android.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.WindowManager;

import app.login.IMConnectionManager;
import logging.Logger2;

import java.util.Observer;

public class TimedProgressDialog {

    private static final String TAG = IMConnectionManager.class.getSimpleName();

    /**
     * Delay in milliseconds before the timeout Runnable fires; each constructor replaces this
     * default.
     */
    protected int delay = 6000;

    protected String content = null;
    protected Activity parentActivity = null;

    private Handler handler = null;
    private Runnable runnable = null;
    private Runnable onLogin;

    /**
     * Receives update(null, null) when the timeout fires; it is cleared whenever the dialog or
     * login wait is hidden.
     */
    private Observer obserer = null;

    private AProgressDialog progressDialogForPairing = null;

    public TimedProgressDialog(Activity context, int resId, int timeout) {
        this(context, context.getString(resId), timeout);
    }

    public TimedProgressDialog(Activity context, Runnable onTimeout, int timeout) {
        parentActivity = context;
        this.onLogin = onTimeout;
        this.delay = timeout;
        this.initHandler();
    }

    public TimedProgressDialog(Activity context, String content, int timeout) {
        parentActivity = context;
        this.content = content;
        this.delay = timeout;
        this.init();
    }

    protected void backPressed() {
        if(progressDialogForPairing != null) {
            this.showProgressDialogForPairing(false);
        }
    }

    public Observer getObsrver() {
        return obserer;
    }

    protected void init() {
        progressDialogForPairing = new AProgressDialog(parentActivity, content);
        progressDialogForPairing.setTitle(null);

        progressDialogForPairing.setCanceledOnTouchOutside(false);
        // On the first back-key event, not on auto-repeats, the dialog is hidden; returning false
        // leaves the key event unconsumed.
        progressDialogForPairing.setOnKeyListener((dialog, keyCode, event) -> {
            // 如果progressDialogForPairing显示中，则返回键有效，使用户可以在启动\登录时中断下
            // 次操作
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                backPressed();
            }
            return false;
        });

        initHandler();
    }

    protected void initHandler() {
        handler = new Handler();
        // Timeout action: runs the login callback, then notifies the observer; both are
        // null-checked because either constructor path can leave one of them unset.
        runnable = () -> {
            if(onLogin != null) {
                onLogin.run();
            }

            if(obserer != null)
                obserer.update(null, null);
        };
    }

    public boolean isShowing() {
        // False when no dialog exists, as after the Runnable constructor or once tryClearForWeak
        // has run.
        return progressDialogForPairing != null ? progressDialogForPairing.isShowing() : false;
    }

    public void setObsrver(Observer obserer) {
        this.obserer = obserer;
    }

    public void showOnLogin(boolean show) {
        if (show) {
            try {
                // The callback runs at once and, through the timeout Runnable, again after the
                // delay; the delayed post is made even when the activity is finishing.
                if(parentActivity != null && !parentActivity.isFinishing() && onLogin != null) {
                    onLogin.run();
                }

                handler.postDelayed(runnable, delay);
            } catch (WindowManager.BadTokenException e) {
                Logger2.error(TAG, e.getMessage());
            }
        } else {
            handler.removeCallbacks(runnable);
            obserer = null;

            tryClearForWeak();
        }
    }

    public void showProgressDialogForPairing(boolean show) {
        if (show) {
            // Showing on a window whose token is no longer valid throws BadTokenException, which
            // is logged instead of propagating.
            try {
                if(parentActivity != null && !parentActivity.isFinishing()) {
                    progressDialogForPairing.show();
                }

                handler.postDelayed(runnable, delay);
            } catch (WindowManager.BadTokenException e) {
                Logger2.error(TAG, e.getMessage());
            }
        } else {
            handler.removeCallbacks(runnable);
            obserer = null;

            // Dismiss is skipped while the activity is finishing; either way, tryClearForWeak
            // below then drops the dialog reference.
            if(parentActivity != null && !parentActivity.isFinishing()) {
                progressDialogForPairing.dismiss();
            }

            tryClearForWeak();
        }
    }

    /**
     * 尽可能地清除内部的强引用、防止内存泄露。
     */
    protected void tryClearForWeak() {
        if(obserer != null)
            obserer = null;
        if(handler != null)
            handler.removeCallbacks(runnable);
        if(progressDialogForPairing != null)
            progressDialogForPairing = null;
        if(parentActivity != null)
            parentActivity = null;
        if(onLogin != null)
            onLogin = null;

    }
}
