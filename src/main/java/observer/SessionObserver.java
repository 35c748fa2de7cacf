/*
 * On a session-invalid notification, logs the reason carried as data, sends the held activity to
 * the login screen and finishes it.
 */
package observer;

import android.app.Activity;

import com.selsatec.android.ObserverAdapter;

import java.util.Observable;

import app.util.AppLog;
import app.util.IntentFactory;

/**
 * IM会话观察者：收到会话失效通知（数据为原因说明）时，清除本地用户并回到登录界面。
 */
public class SessionObserver extends ObserverAdapter
{
	private final static String TAG = "SessionObserver";

	private Activity activity = null;

	public SessionObserver(Activity activity)
	{
		this.activity = activity;
	}

	@Override
	protected void updateInMain(Observable o, Object data)
	{
		AppLog.logWarn(TAG, "IM会话已失效，返回登录界面，原因：" + data);
		// Skips the redirect when the activity is null or already finishing, so a repeated
		// notification does not open the login screen twice.
		if (activity != null && !activity.isFinishing())
		{
			activity.startActivity(IntentFactory.newLoginIntentAfterLogout(activity));
			activity.finish();
		}
	}
}
