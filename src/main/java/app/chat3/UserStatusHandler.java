/*
 * Dispatches a user status notification, a String array, to onOnline when slot 1 is "1" or to
 * onOffline when it is "0", passing slots 0 and 2; other statuses and null data are ignored.
 */
package app.chat3;

import com.selsatec.android.ObserverAdapter;

import java.util.Observable;

public abstract class UserStatusHandler extends ObserverAdapter
{
	@Override
	public void updateInMain(Observable o, Object arg)
	{
		String[] userInfo = (String[])arg;
		if(userInfo != null) {
			if ("1".equals(userInfo[1]))// 上线通知
			{
				onOnline(userInfo[0], userInfo[2]);
			}
			// 下线
			else if ("0".equals(userInfo[1])) {
				onOffline(userInfo[0], userInfo[2]);
			}
		}
	}

	protected abstract void onOnline(String IP_Port, String A_Typing);

	protected abstract void onOffline(String IP_Port, String A_Typing);
}
