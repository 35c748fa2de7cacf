/*
 * Handles an incoming voice call request whose data is the caller's UID string. While an
 * incoming-call dialog is already showing, a warning toast replaces the request. When callCallback
 * reports a call in progress, an alert naming the caller appears instead. Only an online friend
 * gets an IncomingVoiceCallDialog, whose overrides tie the outcome to the shared containerView and
 * callCallback: the container is shown on acceptance and hidden, with the call state reset, when
 * acceptance fails.
 */
package app.chat3;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.selsatec.android.ObserverAdapter;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.dialog.AlertDialogBuilder;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.RosterElementEntity2;

import app.AppContext;
import app.util.AppLog;
import voice.IncomingVoiceCallDialog;
import voice.VoiceCallCallback;

import java.text.MessageFormat;
import java.util.Observable;

public class VoiceCallRequestObserver extends ObserverAdapter
{
	private static final String TAG = VoiceCallRequestObserver.class.getSimpleName();

	private Activity activity = null;
	private VoiceCallCallback callCallback = null;
	private ViewGroup containerView = null;

	public VoiceCallRequestObserver(Activity activity, ViewGroup containerView, VoiceCallCallback callCallback)
	{
		this.activity = activity;
		this.containerView = containerView;

		this.callCallback = callCallback;
	}

	@Override
	public void updateInMain(Observable o, Object data)
	{
		if(this.activity == null)
			return ;

		// 已有来电对话框在显示时，给出提示并忽略新来的呼叫请求（避免出现重复的提示对话框）
		if(IncomingVoiceCallDialog.isRequestShowing())
		{
			WidgetUtils.s(activity, activity.getString(R.string.real_time_chat_be_request_from_notification_duplicate_be_calling)
					, WidgetUtils.ToastType.WARN);
		}
		else
		{
			String A_UID = (String)data;
			// The friend may be null for a UID that is not in the friend list; the busy alert then
			// omits the name, and the call is not offered.
			RosterElementEntity2 friend = AppContext.getInstance().getFriendsListProvider().getByUid(A_UID);

			// 检查自已的状态（如果已经在实时语音聊天，则直接退出了）
			if(callCallback != null && callCallback.isCalling())
			{
				new AlertDialogBuilder(activity).setTitle(activity.getString(R.string.general_prompt))
						.setMessage(MessageFormat.format(activity.getString(R.string.real_time_chat_request_at_real_time_voice_chating)
								, (friend != null ? friend.getNickNameWithRemark()+" " : "")))
						.setPositiveButton(activity.getString(R.string.general_got_it), null).show();
			}
			else
			{
				AppLog.logVerbose("ObserverFactory", ">>>>Integer.parseInt(A_UID)="+Integer.parseInt(A_UID));
				if(friend != null && friend.isOnline())
				{
					// 提示是否接收实时语音通话
					AppLog.logInfo(TAG, "！接收到的视频请求用户的UID是："+A_UID+",user_id="+friend.getUser_uid());
					new IncomingVoiceCallDialog(activity, A_UID){

						@Override
						protected void onAcceptFailed()
						{
							super.onAcceptFailed();

							// Resets the call state through the callback with false and hides the
							// container that onAccepted made visible.
							callCallback.resetCallState(false);

							containerView.setVisibility(View.GONE);
						}

						@Override
						protected void onAccepted()
						{
							super.onAccepted();
							containerView.setVisibility(View.VISIBLE);
						}

						@Override
						protected void onAcceptedInBackground()
						{
							super.onAcceptedInBackground();

							// Accepting while in the background only sends a call response through
							// the callback, with false, the caller's UID and -1, and leaves the
							// container untouched.
							callCallback.sendCallResponse(false, A_UID + "", -1);
						}

						@Override
						protected void onRejected()
						{
							super.onRejected();
						}

					}.show();
				}
				else
				{
					AppLog.logError(TAG, "！接收到的实时语音聊天请求用户的UID是："+A_UID +"，但他现在不在线，实时语音聊天取消！");
				}
				
			}
		}
	}
}
