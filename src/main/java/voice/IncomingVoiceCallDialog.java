/*
 * Shows an incoming voice call prompt that rings, shows the caller's avatar and nickname, and lets
 * the user accept or refuse. onCreate raises the shared visible flag, builds the views and
 * registers a cancel observer, and show() then requests permissions, where a denial acts like
 * pressing reject. Accepting stops the ring, reloads the roster in the background and closes
 * through finishDialog, which cleans up without answering the caller. Refusing, the timeout and a
 * remote cancel close through dismiss(), whose cleanup sends a refusal to the caller. The static
 * flag, exposed by isRequestShowing, is shared by every instance.
 */
package voice;

import app.chat3.VoiceCallService;

import app.AppContext;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsatec.android.DelayTimer;
import com.selsatec.android.BackgroundTask;
import com.selsatec.android.widget.WidgetUtils;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.RosterElementEntity2;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;

import permission.PermissionHelper;

import app.util.AppLog;
import app.util.SoundPlayer;

import app.alarm.AvatarLoader;

import java.text.MessageFormat;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class IncomingVoiceCallDialog extends Dialog {

	private static final String TAG = IncomingVoiceCallDialog.class.getSimpleName();
	
	/**
	 * Static, so it is shared across instances: onCreate sets it and cleanup clears it.
	 */
	private static boolean visible = false;
	
	private Activity activity = null;
	private String peerId;
	private TextView nickNameView = null;
	private ViewGroup rejectBtn = null, agreeBtn = null;
	private ImageView avatarView = null;
	
	/** 对方呼叫的通知声播放器 */
	private MediaPlayer ringPlayer = null;

	/**
	 * Held in a field so that addObserver registers this same instance; a remote cancel then
	 * toasts and dismisses, which also sends the refusal.
	 */
	private Observer observer = (observable, o) -> onCancelled(observable, o);
	
	/**
	 * 拒绝或接受对方的语音呼叫请求的超时处理timer对象.
	 * 
	 * 本timer对象的销毁时机为：
	 * <br> 1）接受对方的请求后（即通过finishDialog()方法）；
	 * <br> 2）在取消本Dialog时（即通过本dismiss()方法）．
	 */
	private DelayTimer timeoutTimer = new DelayTimer(30 * 1000) {
		@Override
		protected void fireRun() {
			// On timeout the dialog closes through dismiss(), so the caller gets the same refusal
			// as for a manual reject.
			WidgetUtils.showToastLong(IncomingVoiceCallDialog.this.activity, IncomingVoiceCallDialog.this.activity.getString(R.string.real_time_chat_be_request_timeout), WidgetUtils.ToastType.WARN);
			IncomingVoiceCallDialog.this.dismiss();
		}
	};
	    
	/**
	 * fromUser_uid is the caller's uid, used for the roster lookup, the ringtone and the response.
	 */
	public IncomingVoiceCallDialog(Activity activity, String fromUser_uid) {
		super(activity, R.style.MyDialog);
		this.activity = activity;
		this.peerId = fromUser_uid;
	}
	
	/**
	 * initViews must come first, because it looks up the buttons that bindListeners wires.
	 */
	private void setup() {
		initViews();
		bindListeners();
	}

	private void bindListeners() {
		
		rejectBtn.setOnClickListener(v -> IncomingVoiceCallDialog.this.onRejectClick(v));

		agreeBtn.setOnClickListener(v -> analyzedIMData());
	}
	
	private void initViews() {
		setContentView(R.layout.chatting_real_time_voice_request_come_dialog);
		// Stops a tap outside the dialog from closing the prompt.
		setCanceledOnTouchOutside(false);
		
        nickNameView = (TextView)findViewById(R.id.chatting_real_time_voice_request_come_dialog_nickNameView);
        rejectBtn = (ViewGroup)findViewById(R.id.chatting_real_time_voice_request_come_dialog_rejectBtn);
        agreeBtn = (ViewGroup)findViewById(R.id.chatting_real_time_voice_request_come_dialog_acceptBtn);
        avatarView = (ImageView)findViewById(R.id.chatting_real_time_voice_request_come_dialog_target_avatarView);
        
        // Without a friend entry, the avatar and nickname stay unset.
        RosterElementEntity re = AppContext.getInstance().getFriendsListProvider().getByUid(peerId);
        if(re != null) {
			// The avatar file name is the uid plus "_pic.jpg"; for example, uid "42" gives
			// "42_pic.jpg".
			AvatarLoader.loadAvatarIfNamed(activity, re.getUser_uid(), re.getUser_uid()+"_pic.jpg"
					, avatarView, 30, R.drawable.default_avatar_yuan, true, false, re.getNickname());
        	nickNameView.setText(re.getNickname());
        }

		// 开始播放响铃（提醒用户有对方的语音呼叫请求）
		ringPlayer = SoundPlayer.playCallingRingtone(activity, peerId);
	}
	
	public static boolean isRequestShowing() {
		return visible;
	}
	
	/**
	 * The refusal is handled first, and the subclass hook runs afterwards.
	 */
	private void onRejectClick(View v) {
		// 拒绝此语音呼叫请求
		respond(false);
		// 用于子类的回调通知："用户主动拒绝了此次语音呼叫"
		onRejected();
	}

	private void analyzedIMData() {
		// onAccepted runs right after the background task starts, before the roster reload has
		// finished.
		respond(true);
		//用于回调用户"接受请求并处理请求"的事件
		onAccepted();
	}

	/**
	 * 响应主叫方的请求。
	 */
	private void respond(final boolean accept) {
		RosterElementEntity2 friend = AppContext.getInstance().getFriendsListProvider().getByUid(peerId);
		
		final String logMessage = accept?"[Accepted.]" : "[Refused.]";
	
		// An unknown caller is treated like an online one; a friend known to be offline only gets
		// a toast, and the dialog stays open.
		if(friend == null || friend.isOnline()) {
			if(accept) {
				// onPreExecute stops the ring on the UI thread, doInBackground reloads the roster
				// and runs the subclass hook off it, and onPostExecute closes the dialog.
				new BackgroundTask<Object, Integer, Integer>() {

					@Override
					protected void onPreExecute() {
						// 停止响铃
						try {
							// The player is only stopped here; cleanup, reached through
							// finishDialog, releases it.
							if(IncomingVoiceCallDialog.this.ringPlayer != null)
								IncomingVoiceCallDialog.this.ringPlayer.stop();
						}
						catch (Exception eee) {
							AppLog.logError(TAG, eee.getMessage());
						}
					}
					
					@Override
					protected Integer doInBackground(Object... params) {
						AppContext.getInstance().getFriendsListProvider().loadRosterFromServer(activity);
						
						// 用于子类在后台处理"接受请求"
						onAcceptedInBackground();
						
						return 0;
					}
					
					@Override
					protected void onPostExecute(Integer result) {
						if(result == 0) {
							AppLog.logVerbose(TAG, logMessage);
							
							// finishDialog skips the refusal, since the call was accepted.
							finishDialog();
						} 
						else {
							showToast(activity.getString(R.string.real_time_chat_be_request_agree_faild));
							finishDialog();
							
							onAcceptFailed();
						}
					};
				}.execute();
			} 
			else {
				// dismiss() runs cleanup(false), which sends the refusal to the caller.
				dismiss();
			}
		} 
		else {
			WidgetUtils.showToast(activity, nickNameView.getText()+" is offline.", WidgetUtils.ToastType.INFO);
		}
	}
	
	private void observePermissions() {

		Observer onDenied = (observable, o) -> onPermissionDenied(observable, o);
		Observer onGranted = (observable, o) -> onPermissionGranted(observable, o);

		// Nothing happens on grant; on denial, onPermissionDenied rejects the call.
		PermissionHelper.requestPermissions(activity, onGranted, onDenied);
	}
	
	/**
	 * 给主叫方发出"弃权"指令。
	 */
	private void sendReject() {
		new BackgroundTask<Object, Integer, Integer>() {
			@Override
			protected Integer doInBackground(Object... params) {
				
				// Sends accept=false from the local user's uid to the caller on a worker thread; a
				// returned code of 0 shows the abort toast, and any other code shows the failure
				// toast.
				int code = VoiceCallService.sendCallResponse(activity, peerId
						, AppContext.getInstance().getLocalUserInfo().getUser_uid(), false, -1);
			
				return code; 
			}
			
			@Override
			protected void onPostExecute(Integer result) {
				if(result == 0) {
					showToast(activity.getString(R.string.real_time_chat_be_request_abort));
				} 
				else {
					showToast(activity.getString(R.string.real_time_chat_be_request_abort_faild));
				}
			}
		}.execute();
	}
	
	private static void onPermissionGranted(Observable o, Object arg) {}
	
	protected void onRejected() {}
	
	protected void onAcceptFailed() {}
	
	protected void onAccepted() {}
	
	/**
	 * Called on the background task's worker thread, not the UI thread.
	 */
	protected void onAcceptedInBackground() {}
	
	private void onCancelled(Observable o, Object arg) {
		showToast(activity.getString(R.string.real_time_chat_be_request_cancel));
		
		dismiss();
	}
	
	private void onPermissionDenied(Observable o, Object arg) {
		// arg holds the denied permission names, which MessageFormat inserts into the localized
		// message.
		List<String> denieds = (List<String>) arg;
		String text = MessageFormat.format(activity.getResources().getString(R.string.rb_permission_fail_to_cancel), denieds);
        AppLog.logError(TAG, "[动态权限onDenied]"+text);
        WidgetUtils.showToastLong(activity, text, WidgetUtils.ToastType.WARN);
        
        // The simulated click goes through onRejectClick, so the subclass's onRejected hook fires
        // just as for a manual refusal.
        rejectBtn.performClick();
	}
	
	public void showToast(String msg) {
		// Every toast from this dialog also plays the end sound.
		SoundPlayer.playEndSound(activity);
		WidgetUtils.showToast(activity, msg, WidgetUtils.ToastType.INFO);
	}
	
	@Override
	public void dismiss() {
		removeObserver();
		
		cleanup(false);
		
		super.dismiss();
	}
	
	/**
	 * 清理资源等工作。
	 * @param finishNotSendReject true表示不向主叫方发送"弃权"指令
	 */
	public void cleanup(boolean finishNotSendReject)
	{
		if(timeoutTimer != null) {
			timeoutTimer.stop();
			// Nulling the timer lets a second cleanup skip it.
			timeoutTimer = null;
		}
		
		try
		{
			if(this.ringPlayer != null)
			{
				this.ringPlayer.stop();
				this.ringPlayer.release();
				// Nulled after release, so a repeated cleanup leaves the released player alone.
				this.ringPlayer = null;
			}
		}
		catch (Exception eee)
		{
			AppLog.logError(TAG, eee.getMessage());
		}
		
		// 未接受请求时需给主叫方发"弃权"指令
		if(!finishNotSendReject)
			sendReject();
		
		AppLog.logVerbose("VoiceCallComeDialog", "DDDDDDDDDDDD_finish时finishNotSendReject？"+finishNotSendReject);
		
		visible = false;
	}
	
	protected void removeObserver() {
		// Clears the cancel observer on the receiver, so a late cancel no longer reaches this
		// dialog.
		AppContext.getChatAppManager().getChatDataReceiver().setVoiceCallCancelObserver(null);
	}
	
	/**
	 * 添加外部事件订阅观察者.
	 * */
	protected void addObserver() {
		AppContext.getChatAppManager().getChatDataReceiver().setVoiceCallCancelObserver(observer);
	}
	
	/**
	 * finish本Dialog并不发"弃权"指令(因为可能是已接受请求并自已主动finish的).
	 */
	public void finishDialog()
	{
		removeObserver();
		
		cleanup(true);
		
		// Calls the superclass dismiss directly, bypassing the override that would send the
		// refusal.
		super.dismiss();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		visible = true;
		setup();
		// Registered after setup, so a cancel arriving now finds the views built.
		addObserver();
	}
	
	@Override
	public void show() {
		super.show();
		// Permissions are requested once the dialog is on screen.
		observePermissions();
	}

}
