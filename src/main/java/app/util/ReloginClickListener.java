/*
 * Dialog button listener used by AppHelper's fatal-error dialog. Any click logs out through
 * LoginActivity.logoutAndRelease with the flag true and no observer, logging any exception at
 * debug level.
 */
package app.util;

import android.content.Context;
import android.content.DialogInterface;

import com.renvovan.rainbowchat.logic.main.LoginActivity;

class ReloginClickListener implements DialogInterface.OnClickListener
{
    final Context context;

    ReloginClickListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            LoginActivity.logoutAndRelease(context, true, null);
        }catch (Exception e){
            AppLog.logDebug(AppHelper.TAG, e.getMessage());
        }
    }
}
