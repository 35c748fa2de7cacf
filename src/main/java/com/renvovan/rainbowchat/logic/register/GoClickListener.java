/*
 * Returns the registered account's uid, password and phone to the caller as an OK result, then
 * finishes the success screen; the phone passed here is the stored value, without the country-code
 * prefix that the success screen displays.
 */
package com.renvovan.rainbowchat.logic.register;

import android.app.Activity;
import android.view.View;

import app.util.IntentFactory;

/**
 * 点击“进入”按钮事件监听器.
 * <p>
 * 按下按钮后，把登录所需的信息作为结果返回并结束注册成功界面.
 */
class GoClickListener implements View.OnClickListener
{
    final RegisterSuccessActivity activity;

    GoClickListener(RegisterSuccessActivity _activity)
    {
        this.activity = _activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.setResult(Activity.RESULT_OK,
                IntentFactory.newLoginIntent(
                        activity,
                        activity.registerInfo.getUser_uid(),
                        activity.registerInfo.getUser_psw(),
                        activity.registerInfo.getPhone()));

        // 结束整个注册activity
        activity.finish();
    }
}
