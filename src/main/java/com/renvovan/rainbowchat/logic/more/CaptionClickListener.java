/*
 * Handles taps on the caption entry of UserActivity. onClick wraps each tap in an AspectJ join
 * point and passes it to onClickThrottled. That method drops taps that come within the click
 * interval shared through ClickFilterHook, and otherwise calls showCaptionDialog. The dialog opens
 * pre-filled with the user's current description. Its save button calls saveUserDesc, which starts
 * an UpdateUserInfoTask with action 3; when that task finishes it updates the stored description
 * and redraws the activity.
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

class CaptionClickListener implements View.OnClickListener {

    private void saveUserDesc(EditText editText, DialogInterface dialog, int which) {
        // Sends only when the stored description differs from the trimmed input. Does nothing
        // when there is no user.
        if (this.activity.user != null && !editText.getText().toString().trim().equals(this.activity.user.getUserDesc())) {
            // UpdateUserInfoTask is an inner class of the activity, so it has to be created
            // through the activity instance. Action 3 makes doInBackground send the description
            // update with the text and the uid. The comparison above uses the trimmed text, but
            // the request carries the text exactly as typed.
            UserActivity.UpdateUserInfoTask updateUserInfoTask = this.activity.new UpdateUserInfoTask();
            updateUserInfoTask.execute(3, editText.getText().toString(), this.activity.user.getUser_uid());
        }
    }

    private static void showCaptionDialog(CaptionClickListener listener, View view, JoinPoint joinPoint) {
        View mView = listener.activity.getLayoutInflater().inflate(R.layout.user_info_update_othercaption, (ViewGroup) listener.activity.findViewById(R.id.user_info_update_othercaption_LL));
        EditText editText = mView.findViewById(R.id.user_info_update_othercaptionView);
        // With no user the field starts empty, so a later save still does nothing.
        editText.setText(listener.activity.user == null ? "" : listener.activity.user.getUserDesc());
        new AlertDialogBuilder(listener.activity)
                .setTitle(listener.activity.$$(R.string.user_info_other_caption))
                .setIcon(R.drawable.user_info_edit_icon_othercaption)
                .setView(mView)
                .setPositiveButton(listener.activity.$$(R.string.general_save), (DialogInterface.OnClickListener) (dialog, which) -> listener.saveUserDesc(editText, dialog, which))
                .setNegativeButton(listener.activity.$$(R.string.general_cancel), null)
                .show();
    }

    @Override
    public void onClick(View v) {
        // Combines the static part built in initJoinPoints with this listener, used as both this
        // and target, and with the tapped view as the only argument.
        JoinPoint joinPoint = Factory.makeJP(CaptionClickListener.joinPoint, this, this, v);
        CaptionClickListener.onClickThrottled(this, v, joinPoint, ClickFilterHook.getInstance(), (ProceedingJoinPoint) joinPoint);
    }

    private static final void onClickThrottled(CaptionClickListener listener, View v, JoinPoint joinPoint, ClickFilterHook filterHook, ProceedingJoinPoint proceedingJoinPoint) {
        long currentClickTime = System.currentTimeMillis();
        // The last-click time is static on ClickFilterHook, so a tap on any other profile entry
        // also counts. For example, with an interval of 500 ms, a tap at 1200 after one at 1000
        // gives 200 < 500 and is ignored.
        if (currentClickTime - ClickFilterHook.getLastClickTime() < ClickFilterHook.getClickIntervalMs()) {
            return;
        }

        // The stamp is written before the dialog is built, so a tap that throws still starts a new
        // interval.
        ClickFilterHook.setLastClickTime(currentClickTime);
        try {
            CaptionClickListener.showCaptionDialog(listener, v, proceedingJoinPoint);
        } catch (Throwable throwable) {
        }
    }

    static {
        // Runs when the class loads, so joinPoint is set before any onClick can read it.
        CaptionClickListener.initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory $jp = new Factory("UserActivity.java", CaptionClickListener.class);
        // Describes the execution of a public void onClick(View v), under the declaring type
        // passed in as a string.
        CaptionClickListener.joinPoint = $jp.makeSJP(
                "method-execution",
                $jp.makeMethodSig(
                        "1",
                        "onClick",
                        "com.renvovan.rainbowchat.logic.more.UserActivity$5",
                        "android.view.View",
                        "v",
                        "",
                        "void"),
                299);
    }

    private static JoinPoint.StaticPart joinPoint;

    final UserActivity activity;

    CaptionClickListener(UserActivity activity) {
        this.activity = activity;
    }
}
