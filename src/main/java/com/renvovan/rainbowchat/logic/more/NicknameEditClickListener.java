/*
 * Handles taps on the nickname entry of UserActivity. onClick builds an AspectJ join point and
 * passes it to onClickThrottled. That method ignores taps within the click interval shared through
 * ClickFilterHook, and otherwise shows showNicknameDialog with a filtered text field. The save
 * button calls saveNickname. That method either shows a validation toast or starts an
 * UpdateUserInfoTask with action 0, which updates nickname and sex together. When the task
 * succeeds it writes the new nickname into the user and redraws the page.
 */
package com.renvovan.rainbowchat.logic.more;

import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.selsatec.android.widget.alert.dialog.AlertDialogBuilder;
import com.renvovan.rainbowchat.ClickFilterHook;
import com.renvovan.rainbowchat.R;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;

import text.StringUtils;

import org.aspectj.runtime.reflect.Factory;

class NicknameEditClickListener implements View.OnClickListener {

    private void saveNickname(EditText editText, DialogInterface dialog, int which) {
        // An entry that is empty after trimming, such as "   ", is refused with a long toast, and
        // no request is made.
        if (StringUtils.isEmpty(editText.getText().toString().trim())) {
            Toast.makeText(this.activity, R.string.user_info_update_nick_name_validate, Toast.LENGTH_LONG).show();
        } else if (this.activity.user != null && !this.activity.user.getNickname().equals(editText.getText().toString().trim())) {
            UserActivity.UpdateUserInfoTask updateUserInfoTask = this.activity.new UpdateUserInfoTask();
            // Action 0 needs nickname, sex and uid. The current sex is passed unchanged so this
            // update keeps it as it is.
            updateUserInfoTask.execute(0, editText.getText().toString(), this.activity.user.getUser_sex(), this.activity.user.getUser_uid());
        }
    }

    private static void showNicknameDialog(NicknameEditClickListener listener, View view, JoinPoint joinPoint) {
        View mView = listener.activity.getLayoutInflater().inflate(R.layout.user_info_update_user_nickname, (ViewGroup) listener.activity.findViewById(R.id.user_info_update_user_nickname_LL));
        EditText editText = mView.findViewById(R.id.user_info_update_user_nicknameView);
        // Input passes through EmojiInputFilter and is capped at 16 characters. setFilters is
        // called before setText, so the pre-filled nickname is filtered too.
        editText.setFilters(new InputFilter[]{new EmojiInputFilter(), new InputFilter.LengthFilter(16)});
        // With no user the field starts empty, so saving it only produces the validation toast.
        editText.setText(listener.activity.user == null ? "" : listener.activity.user.getNickname());
        new AlertDialogBuilder(listener.activity)
                .setTitle(listener.activity.$$(R.string.user_info_update_nick_name_title))
                .setIcon(R.drawable.user_info_edit_icon_nick)
                .setView(mView)
                .setPositiveButton(listener.activity.$$(R.string.general_save), (DialogInterface.OnClickListener) (dialog, which) -> listener.saveNickname(editText, dialog, which))
                .setNegativeButton(listener.activity.$$(R.string.general_cancel), null)
                .show();
    }

    @Override
    public void onClick(View v) {
        // Pairs the static part from initJoinPoints with this listener and the tapped view.
        JoinPoint joinPoint = Factory.makeJP(NicknameEditClickListener.joinPoint, this, this, v);
        NicknameEditClickListener.onClickThrottled(this, v, joinPoint, ClickFilterHook.getInstance(), (ProceedingJoinPoint) joinPoint);
    }

    private static final void onClickThrottled(NicknameEditClickListener listener, View v, JoinPoint joinPoint, ClickFilterHook filterHook, ProceedingJoinPoint proceedingJoinPoint) {
        long currentClickTime = System.currentTimeMillis();
        // The last-click time is shared with the other profile listeners, so any recent profile
        // tap blocks this one.
        if (currentClickTime - ClickFilterHook.getLastClickTime() < ClickFilterHook.getClickIntervalMs()) {
            return;
        }

        // Stamped before the dialog is built, so a throw still starts the interval.
        ClickFilterHook.setLastClickTime(currentClickTime);
        try {
            NicknameEditClickListener.showNicknameDialog(listener, v, proceedingJoinPoint);
        } catch (Throwable throwable) {
        }
    }

    static {
        // Class loading sets joinPoint ahead of the first tap.
        NicknameEditClickListener.initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory $jp = new Factory("UserActivity.java", NicknameEditClickListener.class);
        NicknameEditClickListener.joinPoint = $jp.makeSJP(
                "method-execution",
                $jp.makeMethodSig(
                        "1",
                        "onClick",
                        "com.renvovan.rainbowchat.logic.more.UserActivity$3",
                        "android.view.View",
                        "v",
                        "",
                        "void"),
                233);
    }

    private static JoinPoint.StaticPart joinPoint;

    final UserActivity activity;

    NicknameEditClickListener(UserActivity activity) {
        this.activity = activity;
    }
}
