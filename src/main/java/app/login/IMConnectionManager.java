/*
 * Keeps one shared timed progress dialog. Its parent gets the value 6000 and a callback that asks
 * the activity to start connecting, but only when that activity is a BaseActivity.
 */
package app.login;

import android.app.Activity;

import com.selsatec.android.widget.BaseActivity;
import com.selsatec.android.widget.TimedProgressDialog;

public class IMConnectionManager extends TimedProgressDialog {
    private static IMConnectionManager instance;
    private IMConnectionManager(Activity activity){
        super(activity,() -> startConnectIfPossible(activity), 6000);
    }

    public static IMConnectionManager getInstance(Activity activity) {
        // A null activity forces a new instance and replaces the cached one. A different non-null
        // activity does not, so the cached dialog keeps the activity it was first built with.
        if (instance == null || activity == null) {
            instance = new IMConnectionManager(activity);
        }
        return instance;
    }

    private static void startConnectIfPossible(Activity activity) {
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).startConnect();
        }
    }

}
