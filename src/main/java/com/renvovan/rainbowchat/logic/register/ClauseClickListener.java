/*
 * Opens the user agreement in an in-app web page when clicked, using the Chinese agreement URL
 * under a Chinese locale and the other agreement URL otherwise, with the page titled from a string
 * resource.
 */
package com.renvovan.rainbowchat.logic.register;

import android.view.View;

import app.util.AppHelper;
import app.util.IntentFactory;

import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.UrlConfig;

class ClauseClickListener implements View.OnClickListener
{
    final RegisterActivity activity;

    ClauseClickListener(RegisterActivity ac)
    {
        activity = ac;
    }

    @Override
    public void onClick(View v)
    {
        activity.startActivity(
            IntentFactory.newCommonWebIntent(activity,
                    (AppHelper.isChineseLocale()?UrlConfig.getAgreementCnUrl():UrlConfig.getAgreementUrl()),
                    activity.$$(R.string.register_form_view_look_caluse_simple), true));
    }
}
