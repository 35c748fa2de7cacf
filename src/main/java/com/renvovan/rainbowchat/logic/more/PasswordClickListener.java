/*
 * Handles taps on the password entry of UserActivity. onClick builds an AspectJ join point and
 * passes it to onClickThrottled. That method ignores taps within the shared click interval and
 * otherwise shows a dialog with three empty password fields. Save runs the activity's
 * validatePasswordInput. Through setDialogShowing, the activity's mShowing flag decides whether
 * the dialog closes: it is kept open while input is invalid and allowed to close once an
 * UpdateUserInfoTask with action 1 has been started.
 */
package com.renvovan.rainbowchat.logic.more;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.selsatec.android.widget.alert.dialog.AlertDialogBuilder;
import com.renvovan.rainbowchat.ClickFilterHook;
import com.renvovan.rainbowchat.R;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;

import org.aspectj.runtime.reflect.Factory;

class PasswordClickListener implements View.OnClickListener {

    private void savePassword(EditText oldPswdView, EditText newPswdView, EditText repeatNewPswdView, DialogInterface dialog, int which) {
        // validatePasswordInput stops at the first rule that fails and puts an error on the
        // matching field.
        if (!this.activity.validatePasswordInput(oldPswdView, newPswdView, repeatNewPswdView)) {
            // Setting mShowing to false keeps the dialog up after the button press, so the user
            // can correct the fields where the errors are shown.
            activity.setDialogShowing(dialog, false);
        } else {
            String newPsw = String.valueOf(newPswdView.getText());
            String oldPsw = String.valueOf(oldPswdView.getText());
            // With no user, nothing is sent, yet the dialog still closes below. Action 1 takes the
            // old password, the new password and the uid.
            if (this.activity.user != null)
                activity.new UpdateUserInfoTask().execute(1, oldPsw, newPsw, this.activity.user.getUser_uid());
            // Restores mShowing so this press closes the dialog normally.
            activity.setDialogShowing(dialog, true);
        }
    }

    private void cancelPasswordDialog(DialogInterface dialog, int which) {
        // Cancel has to reset mShowing as well. After a failed save left it false, the dialog
        // would otherwise stay open when cancelled.
        activity.setDialogShowing(dialog, true);
    }

    private static void showPasswordDialog(PasswordClickListener listener, View view, JoinPoint joinPoint) {
        View mView = listener.activity.getLayoutInflater().inflate(R.layout.user_info_update_user_psw, (ViewGroup) listener.activity.findViewById(R.id.user_info_update_user_psw_LL));
        EditText oldPswdView = mView.findViewById(R.id.user_info_update_user_psw_old_psw);
        EditText newPswdView = mView.findViewById(R.id.user_info_update_user_psw_new_psw);
        EditText repeatNewPswdView = mView.findViewById(R.id.user_info_update_user_psw_repeat_new_psw);
        // The fields start blank on every open, so no earlier entry shows up again.
        oldPswdView.setText("");
        newPswdView.setText("");
        repeatNewPswdView.setText("");
        new AlertDialogBuilder(listener.activity)
                .setTitle(listener.activity.$$(R.string.user_info_update_psw_title))
                .setIcon(R.drawable.user_info_edit_icon_changepsw)
                .setView(mView)
                .setPositiveButton(listener.activity.$$(R.string.general_save), (DialogInterface.OnClickListener) (dialog, which) -> listener.savePassword(oldPswdView, newPswdView, repeatNewPswdView, dialog, which))
                .setNegativeButton(listener.activity.$$(R.string.general_cancel), (dialog, which) -> listener.cancelPasswordDialog(dialog, which))
                .show();
    }

    @Override
    public void onClick(View v) {
        // Combines the static part with this listener and the view into the runtime join point.
        JoinPoint joinPoint = Factory.makeJP(PasswordClickListener.joinPoint, this, this, v);
        PasswordClickListener.onClickThrottled(this, v, joinPoint, ClickFilterHook.getInstance(), (ProceedingJoinPoint) joinPoint);
    }

    private static final void onClickThrottled(PasswordClickListener listener, View v, JoinPoint joinPoint, ClickFilterHook filterHook, ProceedingJoinPoint proceedingJoinPoint) {
        long currentClickTime = System.currentTimeMillis();
        // For example, with an interval of 500 ms, a tap at 1100 after any profile tap at 1000 is
        // ignored.
        if (currentClickTime - ClickFilterHook.getLastClickTime() < ClickFilterHook.getClickIntervalMs()) {
            return;
        }

        // Stamped before the dialog is built, so a throw still starts the interval.
        ClickFilterHook.setLastClickTime(currentClickTime);
        try {
            PasswordClickListener.showPasswordDialog(listener, v, proceedingJoinPoint);
        } catch (Throwable throwable) {
        }
    }

    static {
        // Class loading sets joinPoint before any tap.
        PasswordClickListener.initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory $jp = new Factory("UserActivity.java", PasswordClickListener.class);
        PasswordClickListener.joinPoint = $jp.makeSJP(
                "method-execution",
                $jp.makeMethodSig(
                        "1",
                        "onClick",
                        "com.renvovan.rainbowchat.logic.more.UserActivity$7",
                        "android.view.View",
                        "v",
                        "",
                        "void"),
                362);
    }

    private static JoinPoint.StaticPart joinPoint;

    final UserActivity activity;

    PasswordClickListener(UserActivity activity) {
        this.activity = activity;
    }
}
