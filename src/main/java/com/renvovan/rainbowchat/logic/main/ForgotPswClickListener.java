/*
 * Opens the forgotten-password screen from the login activity on click; no result is awaited, so
 * nothing on the login form changes afterwards.
 */
package com.renvovan.rainbowchat.logic.main;

import android.view.View;

import app.util.IntentFactory;

class ForgotPswClickListener implements View.OnClickListener{
    final com.renvovan.rainbowchat.logic.main.LoginActivity activity;
    ForgotPswClickListener(com.renvovan.rainbowchat.logic.main.LoginActivity activity) {
        this.activity = activity;
    }

    // 点击防抖由编译时织入的切面完成
    @Override
    public void onClick(View v) {
        activity.startActivity(IntentFactory.newForgetPasswordIntent(activity.self()));
    }
}
