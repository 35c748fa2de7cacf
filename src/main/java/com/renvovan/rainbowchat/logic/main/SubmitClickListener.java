/*
 * Forwards a click to LoginActivity.submitLogin; the password field's Done key reaches the same
 * method through performClick.
 */
package com.renvovan.rainbowchat.logic.main;

import android.view.View;

class SubmitClickListener implements View.OnClickListener{
    final com.renvovan.rainbowchat.logic.main.LoginActivity activity;
    SubmitClickListener(com.renvovan.rainbowchat.logic.main.LoginActivity activity) {
        this.activity = activity;
    }

    // 点击防抖由编译时织入的切面完成
    @Override
    public void onClick(View v) {
        activity.submitLogin();
    }
}
