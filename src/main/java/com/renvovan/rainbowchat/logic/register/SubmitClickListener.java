/*
 * Passes a submit click to RegisterActivity.validateAndSubmit, which checks the form and starts
 * the registration task.
 */
package com.renvovan.rainbowchat.logic.register;

import android.view.View;

class SubmitClickListener implements View.OnClickListener
{
    final RegisterActivity activity;

    SubmitClickListener(RegisterActivity ac)
    {
        activity = ac;
    }

    @Override
    public void onClick(View v)
    {
        activity.validateAndSubmit();
    }
}
