/*
 * Opens the registration screen for a result under request code 3, which
 * LoginActivity.onActivityResult uses to fill in the login form from what comes back.
 */
package com.renvovan.rainbowchat.logic.main;

import android.view.View;

import app.util.IntentFactory;

class CountryPickClickListener implements View.OnClickListener{
    final com.renvovan.rainbowchat.logic.main.LoginActivity activity;
    CountryPickClickListener(com.renvovan.rainbowchat.logic.main.LoginActivity activity) {
        this.activity = activity;
    }

    // 点击防抖由编译时织入的切面完成
    @Override
    public void onClick(View v) {
        activity.startActivityForResult(
                IntentFactory.newRegisterIntent(activity.self())
                , 3);
    }
}
