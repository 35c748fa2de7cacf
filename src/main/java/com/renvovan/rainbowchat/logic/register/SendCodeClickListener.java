/*
 * Starts an SMS code request when the phone input is non-empty and no countdown is running. An
 * empty phone shows a hint toast and re-enables the send label, and clicks during a countdown do
 * nothing.
 */
package com.renvovan.rainbowchat.logic.register;

import app.AppContext;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.renvovan.rainbowchat.R;

class SendCodeClickListener implements View.OnClickListener
{
    final RegisterActivity activity;

    SendCodeClickListener(RegisterActivity ac)
    {
        activity = ac;
    }

    @Override
    public void onClick(View v)
    {
        if (TextUtils.isEmpty(activity.emailEdit.getText().toString()))
        {
            Toast.makeText(activity, AppContext.getContext().getString(R.string.sns_friend_remark_edit_mobinum_hint), Toast.LENGTH_SHORT).show();
            activity.sendCodeView.setEnabled(true);
        }
        else if (RegisterActivity.countdown==0)
            activity.sendCmsCode();
    }
}
