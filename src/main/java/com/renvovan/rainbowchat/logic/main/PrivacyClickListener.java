/*
 * Forwards a click to LoginActivity.openPrivacyPolicy, which opens the privacy policy page in the
 * shared web screen.
 */
package com.renvovan.rainbowchat.logic.main;

import android.view.View;

class PrivacyClickListener implements View.OnClickListener{
    final com.renvovan.rainbowchat.logic.main.LoginActivity activity;
    PrivacyClickListener(com.renvovan.rainbowchat.logic.main.LoginActivity activity) {
        this.activity = activity;
    }

    // 点击防抖由编译时织入的切面完成
    @Override
    public void onClick(View v) {
        activity.openPrivacyPolicy();
    }
}
