/*
 * Handles taps on the "what's up" entry of UserActivity. onClick builds an AspectJ join point and
 * passes it to onClickThrottled, which ignores taps within the click interval shared with the
 * other profile listeners. Otherwise it calls showWhatsUpDialog, whose field is pre-filled with
 * the current text. The save button calls saveWhatsUp, which starts an UpdateUserInfoTask with
 * action 2. After success that task writes the text into the user and redraws the page.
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

class WhatsUpClickListener implements View.OnClickListener {

    private void saveWhatsUp(EditText editText, DialogInterface dialog, int which) {
        // Sends only when the stored text differs from the trimmed input. Does nothing when there
        // is no user.
        if (this.activity.user != null && !editText.getText().toString().trim().equals(this.activity.user.getWhatsUp())) {
            UserActivity.UpdateUserInfoTask updateUserInfoTask = this.activity.new UpdateUserInfoTask();
            // Action 2 takes the text and the uid. The comparison above is on trimmed text, but
            // the request carries the text as typed, and that is the text stored after success.
            updateUserInfoTask.execute(2, editText.getText().toString(), this.activity.user.getUser_uid());
        }
    }

    private static void showWhatsUpDialog(WhatsUpClickListener listener, View view, JoinPoint joinPoint) {
        View mView = listener.activity.getLayoutInflater().inflate(R.layout.user_info_update_whatsup, (ViewGroup) listener.activity.findViewById(R.id.user_info_update_what_s_up_LL));
        EditText editText = mView.findViewById(R.id.user_info_update_whatsupView);
        // With no user the field starts empty, and saving then sends nothing.
        editText.setText(listener.activity.user == null ? "" : listener.activity.user.getWhatsUp());
        new AlertDialogBuilder(listener.activity)
                .setTitle(listener.activity.$$(R.string.user_info_what_s_up))
                .setView(mView)
                .setIcon(R.drawable.user_info_edit_icon_whatsup)
                .setPositiveButton(listener.activity.$$(R.string.general_save), (DialogInterface.OnClickListener) (dialog, which) -> listener.saveWhatsUp(editText, dialog, which))
                .setNegativeButton(listener.activity.$$(R.string.general_cancel), null)
                .show();
    }

    @Override
    public void onClick(View v) {
        // Builds the runtime join point from the static part, with this listener as this and
        // target and the view as the argument.
        JoinPoint joinPoint = Factory.makeJP(WhatsUpClickListener.joinPoint, this, this, v);
        WhatsUpClickListener.onClickThrottled(this, v, joinPoint, ClickFilterHook.getInstance(), (ProceedingJoinPoint) joinPoint);
    }

    private static final void onClickThrottled(WhatsUpClickListener listener, View v, JoinPoint joinPoint, ClickFilterHook filterHook, ProceedingJoinPoint proceedingJoinPoint) {
        long currentClickTime = System.currentTimeMillis();
        // For example, with an interval of 500 ms, a tap 250 ms after any accepted profile tap is
        // ignored.
        if (currentClickTime - ClickFilterHook.getLastClickTime() < ClickFilterHook.getClickIntervalMs()) {
            return;
        }

        // Written before the dialog is built, so the interval starts even if the dialog fails.
        ClickFilterHook.setLastClickTime(currentClickTime);
        try {
            WhatsUpClickListener.showWhatsUpDialog(listener, v, proceedingJoinPoint);
        } catch (Throwable throwable) {
        }
    }

    static {
        // Class loading sets joinPoint before the first onClick reads it.
        WhatsUpClickListener.initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory $jp = new Factory("UserActivity.java", WhatsUpClickListener.class);
        // Describes a public void onClick(View v) execution, under the declaring type given as a
        // string.
        WhatsUpClickListener.joinPoint = $jp.makeSJP(
                "method-execution",
                $jp.makeMethodSig(
                        "1",
                        "onClick",
                        "com.renvovan.rainbowchat.logic.more.UserActivity$4",
                        "android.view.View",
                        "v",
                        "",
                        "void"),
                271);
    }

    private static JoinPoint.StaticPart joinPoint;

    final UserActivity activity;

    WhatsUpClickListener(UserActivity activity) {
        this.activity = activity;
    }
}
