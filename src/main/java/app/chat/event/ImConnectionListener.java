/*
 * Tracks the IM connection lifecycle. On a successful login it notifies a one-shot login observer,
 * then starts async refreshes of the roster, the groups and offline friend requests. A failed
 * login shows a toast with the error code. On disconnect it notifies the disconnect observer,
 * clears the cached friend list and logs in again through the top activity. A kickout is only
 * logged.
 */
package app.chat.event;

import app.AppContext;

import android.app.Activity;
import android.content.Context;

import com.selsatec.android.ActivityStack;
import com.selsatec.android.widget.WidgetUtils;
import com.renvovan.rainbowchat.ChatAppManager;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.kt.SessionState;
import com.renvovan.rainbowchat.utils.Tags;

import imcallback.ConnectionEventListener;

import app.login.LoginHelper;

import app.remote.OfflineFriendRequestTask;

import app.util.AppLog;

import java.text.MessageFormat;
import java.util.Observer;

import net.x52im.mobileimsdk.server.protocal.s.PKickoutInfo;

public class ImConnectionListener implements ConnectionEventListener {

	private static final String TAG = "a";
			
	private Context context = null;
	private Observer loginObserver = null;
	private Observer disconnectObserver = null;
	
	public ImConnectionListener(Context context){
		this.context = context;
	}
	
	private void afterLinkSuccess(){
		ChatAppManager cad = AppContext.getChatAppManager();
		
		// 登录成功后获取好友列表
		AppLog.logVerbose(Tags.TRACE.name(), "afterLinkSucess 获取好友列表开始");
		// Both refreshes are only started here; the friend list provider is the same one cleared
		// on disconnect.
		cad.getFriendsListProvider().refreshRosterAsync(context);
		
		// 登录成功后获取群聊列表
		AppLog.logVerbose(Tags.TRACE.name(), "afterLinkSucess 获取群聊列表开始");
		cad.getGroupsProvider().refreshGroupsAsync(context);
		
		// 获取离线好友请求
		new OfflineFriendRequestTask(context).execute();
	}
	
	@Override
	public void onKickout(PKickoutInfo kickoutInfo)
	{
		AppLog.logDebug(TAG, "忽略。。。【DEBUG_UI】已收到服务端的\"被踢\"指令，kickoutInfo.code："+kickoutInfo.getCode());
	}
	
	@Override
	public void onLoginResult(int errorCode) {
		if(errorCode == 0)
		{
			AppLog.logInfo(TAG, "连接IM服务器成功！服务端响应码="+errorCode);
			
			if(loginObserver != null)
			{
				loginObserver.update(null, errorCode);
				// Cleared after one call, so a later successful login, such as an automatic
				// re-login, notifies nobody unless setLoginObserver is called again.
				loginObserver = null;
			}
			
			afterLinkSuccess();
		}
		else
		{
			// MessageFormat puts the numeric code into the localized failure text.
			WidgetUtils.showToast(context, MessageFormat.format(context.getResources().getString(R.string.login_failure_by_code), errorCode), WidgetUtils.ToastType.ERROR);
			AppLog.logDebug(TAG, "与IM服务器连接失败，错误代码："+errorCode);
		}

		// Runs after both success and failure, always with null arguments, so the observer cannot
		// tell the outcome from this call.
		if(disconnectObserver != null)
			disconnectObserver.update(null, null);
	}

	@Override
	public void onDisconnected(int errorCode) {
		AppLog.logDebug(Tags.TRACE.name(), "服务器连接已断开，error："+errorCode);
		
		if(disconnectObserver != null)
		{
			disconnectObserver.update(null, null);
		}
		
		// 连接已断开，清除本次登录后获得的缓存数据
		AppContext.getChatAppManager().getFriendsListProvider().clear();
		
		// 连接断开时自动重新登录
		Activity currentActivity = ActivityStack.getCurrentActivity();
		// With no activity on top, no re-login is attempted and the connection stays down.
		if(currentActivity != null) {
            try {
                RosterElementEntity loginedUserInfo = AppContext.getChatAppManager().getCurrentRosterElement();
                // Credentials come from the cached roster entry when present, otherwise from the
                // SessionState singleton.
                if (loginedUserInfo != null)
                    LoginHelper.doLoginIMServer(currentActivity, loginedUserInfo.getUser_uid(), loginedUserInfo.getToken(), null);
                else {
                    SessionState sd = SessionState.INSTANCE;
                    LoginHelper.doLoginIMServer(currentActivity, sd.getUserId(), sd.getToken(), null);
                }
            } catch (Exception e) {
                // A failed re-login attempt is only printed and is not retried from here.
                e.printStackTrace();
            }
        }
	}
	
	public void setLoginObserver(Observer loginObserver) {
		this.loginObserver = loginObserver;
	}

	public void setDisconnectObserver(Observer disconnectObserver) {
		this.disconnectObserver = disconnectObserver;
	}

	public Observer getDisconnectObserver() {
		return disconnectObserver;
	}
}
