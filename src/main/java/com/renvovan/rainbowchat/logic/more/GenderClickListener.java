/*
 * Handles taps on the gender entry of UserActivity. onClick builds an AspectJ join point and
 * passes it to onClickThrottled. That method ignores taps inside the click interval shared through
 * ClickFilterHook, and otherwise opens showGenderDialog with two radio buttons. The save button
 * calls saveGender, which sends an UpdateUserInfoTask with action 0. That action updates nickname
 * and sex together, so the current nickname is sent unchanged along with the chosen sex.
 */
package com.renvovan.rainbowchat.logic.more;

import android.content.DialogInterface;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.selsatec.android.widget.alert.dialog.AlertDialogBuilder;
import com.renvovan.rainbowchat.ClickFilterHook;
import com.renvovan.rainbowchat.R;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;

import org.aspectj.runtime.reflect.Factory;

class GenderClickListener implements View.OnClickListener {

    private void saveGender(RadioButton maleButton, DialogInterface dialog, int which) {
        // Case by case: a male user who keeps male checked sends nothing. Every other pairing
        // sends a request, including a female user who keeps female checked.
        if (this.activity.user != null && (!this.activity.user.isMan() || !maleButton.isChecked())) {
            UserActivity.UpdateUserInfoTask updateUserInfoTask = this.activity.new UpdateUserInfoTask();
            // Action 0 takes nickname, sex and uid in that order. "1" is sent for male and "0" for
            // female, and onPostExecuteImpl copies these values into the user after the server
            // reports success.
            updateUserInfoTask.execute(0, this.activity.user.getNickname(), maleButton.isChecked() ? "1" : "0", this.activity.user.getUser_uid());
        }
    }

    private static void showGenderDialog(GenderClickListener listener, View view, JoinPoint joinPoint) {
        View mView = listener.activity.getLayoutInflater().inflate(R.layout.user_info_update_gender, (RadioGroup) listener.activity.findViewById(R.id.user_info_update_gender_radio_group));
        RadioButton maleButton = mView.findViewById(R.id.user_info_update_gender_male);
        RadioButton femaleButton = mView.findViewById(R.id.user_info_update_gender_female);
        // With no user, or a user who is not male, the dialog opens with female selected.
        if (listener.activity.user == null || !listener.activity.user.isMan()) {
            femaleButton.setChecked(true);
        } else {
            maleButton.setChecked(true);
        }
        new AlertDialogBuilder(listener.activity)
                .setTitle(listener.activity.$$(R.string.user_info_update_gender_title))
                .setIcon(R.drawable.user_info_edit_icon_sex)
                .setView(mView)
                .setPositiveButton(listener.activity.$$(R.string.general_save), (DialogInterface.OnClickListener) (dialog, which) -> listener.saveGender(maleButton, dialog, which))
                .setNegativeButton(listener.activity.$$(R.string.general_cancel), null)
                .show();
    }

    @Override
    public void onClick(View v) {
        // Pairs the static part from initJoinPoints with this listener and the tapped view.
        JoinPoint joinPoint = Factory.makeJP(GenderClickListener.joinPoint, this, this, v);
        GenderClickListener.onClickThrottled(this, v, joinPoint, ClickFilterHook.getInstance(), (ProceedingJoinPoint) joinPoint);
    }

    private static final void onClickThrottled(GenderClickListener listener, View v, JoinPoint joinPoint, ClickFilterHook filterHook, ProceedingJoinPoint proceedingJoinPoint) {
        long currentClickTime = System.currentTimeMillis();
        // Compares against the one last-click time that all profile listeners share, so a tap on
        // another entry just before this one also blocks it.
        if (currentClickTime - ClickFilterHook.getLastClickTime() < ClickFilterHook.getClickIntervalMs()) {
            return;
        }

        // Written before the dialog is shown, so the interval starts even if building the dialog
        // throws.
        ClickFilterHook.setLastClickTime(currentClickTime);
        try {
            GenderClickListener.showGenderDialog(listener, v, proceedingJoinPoint);
        } catch (Throwable throwable) {
        }
    }

    static {
        // Class loading fills joinPoint before the first onClick needs it.
        GenderClickListener.initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory $jp = new Factory("UserActivity.java", GenderClickListener.class);
        // Records a method-execution of a public void onClick(View v) under the declaring type
        // passed in as a string.
        GenderClickListener.joinPoint = $jp.makeSJP(
                "method-execution",
                $jp.makeMethodSig(
                        "1",
                        "onClick",
                        "com.renvovan.rainbowchat.logic.more.UserActivity$6",
                        "android.view.View",
                        "v",
                        "",
                        "void"),
                327);
    }

    private static JoinPoint.StaticPart joinPoint;

    final UserActivity activity;

    GenderClickListener(UserActivity activity) {
        this.activity = activity;
    }
}
