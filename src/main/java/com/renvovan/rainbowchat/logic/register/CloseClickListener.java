/*
 * Closes the registration screen when its back icon is clicked, by finishing the activity without
 * setting any result.
 */
package com.renvovan.rainbowchat.logic.register;

import android.view.View;

class CloseClickListener implements View.OnClickListener
{
    final RegisterActivity activity;

    CloseClickListener(RegisterActivity ac)
    {
        activity = ac;
    }

    @Override
    public void onClick(View v)
    {
        activity.finish();
    }
}
