/*
 * Runs a one-to-one voice or video call screen on top of the VideoActivity base class and its
 * controllers. onCreate reads the peer account, call type and caller or callee role from the
 * Intent, builds the views and checks that a controller and camera exist. It then either answers
 * or places the call and registers itself for call events. Events from the call layer are wrapped
 * into Messages for messageHandler, which finishes the screen on failure or rejection and starts
 * audio on codes 7 and 8. The checkbox toggles between voice-only and video and tells the peer in
 * the background, and onDestroy closes the call by the current type.
 */
package com.renvovan.rainbowchat.logic.chat_friend.vv;

import app.AppContext;

import android.content.DialogInterface;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selsatec.android.ActivityStack;
import com.selsatec.android.InputUtils;
import com.selsatec.android.BackgroundTask;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.Stopwatch;
import com.selsatec.android.widget.alert.dialog.AlertDialogBuilder;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.RosterElementEntity2;

import app.chat3.OutgoingMessageHelper;
import app.util.AppLog;
import app.util.SoundPlayer;

import statusbar.StatusBarHelper;

import net.x52im.rainbowav.sdk.AccountManager;
import net.x52im.rainbowav.sdk.activity.VideoActivity;
import net.x52im.rainbowav.sdk.iface.IReceiveEventListener;
import net.x52im.rainbowav.sdk.util.NetworkUtil;

import voice.CurrentUser;

public class VideoActivityNew extends VideoActivity implements IReceiveEventListener, CurrentUser {
	private static final String TAG = VideoActivityNew.class.getSimpleName();
	/**
	 * Static, so it is shared by all instances: it is set true early in onCreate, set false in
	 * onDestroy and read through isActive.
	 */
	private static boolean active = false;
	private boolean receiveCall;
	private long toAccount;
	/**
	 * Created on the main thread with the no-argument Handler constructor, so handleMessage runs
	 * on that thread's Looper even when onReceiveEvent is called from another thread.
	 */
	private final Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			AppLog.logVerbose(TAG, "handler.handleMessage|current thread=" + Thread.currentThread());
			// Falls back to 0 when the event carried no peer account.
			long fromAccount = msg.getData().getLong("fromAccount", 0L);
			switch (msg.what) {
				// Per the logged text, -2 is a failed connection and 10 and 11 are rejections;
				// each one ends the screen.
				case -2:
					AppLog.logVerbose(TAG, "【VV】与对方连接建立失败，通话结束...");
					finish();
					break;
				case 11:
					AppLog.logVerbose(TAG, fromAccount + "拒绝了语音请求！");
					finish();
					break;
				case 10:
					AppLog.logVerbose(TAG, fromAccount + "拒绝了视频请求！");
					finish();
					break;
				// Codes 7 and 8 both start audio and then clear the controller's mMicphone and
				// mSound flags, which the caller side set to true after requestAction.
				case 8:
					audioStart();
					myController.mMicphone = false;
					myController.mSound = false;
					break;
				case 7:
					if (myController == null) {
						AppLog.logDebug(TAG,"》myController为Null？？");
						return;
					}
					audioStart();
					myController.mMicphone = false;
					myController.mSound = false;
					break;
				// The remaining known codes are only logged; the screen state is not changed.
				case 29:
					AppLog.logVerbose(TAG, fromAccount + "已切换到语音通话！");
					break;
				case 30:
					AppLog.logVerbose(TAG, fromAccount + "已切换到视频通话！");
					break;
				case 18:
					AppLog.logVerbose(TAG, fromAccount + "关闭了语音通话！");
					break;
				case 13:
					AppLog.logVerbose(TAG, fromAccount + "暂停了视频！");
					break;
				case 14:
					AppLog.logVerbose(TAG, fromAccount + "已继续视频！");
					break;
				case 15:
					AppLog.logVerbose(TAG, fromAccount + "关闭了视频通话！");
					break;
				default:
					break;
			}
		}
	};

	/**
	 * 1 is voice-only and 2 is video, and it stays 0 until the Intent is read; switchChatMode
	 * updates it, and onDestroy closes the call with it.
	 */
	private int chatType = 0;

	private RosterElementEntity2 friend = null;

	/**
	 * True between onPause and onResume; onReceiveEvent drops events while it is set.
	 */
	private boolean paused = false;

	private PowerManager powerManager = null;
	private PowerManager.WakeLock wakeLock = null;

	private ImageView switchCameraBtn;

	/** 是否开启视频聊天的选择按钮Box */
	private CheckBox videoSwitchBox = null;
	/** 退出视频聊天按钮 */
	private Button exitButton= null;
	/** 顶部状态条 */
	private TextView hintView = null;

	/** “即时语音”状态状态下的布局控件 */
	private ViewGroup voiceOnlyLayout = null;
	/** “视频聊天”状态状态下的布局控件 */
	private ViewGroup videoLayout = null;

	/**
	 * Set by onVideoChatStarted and onVoiceChatStarted when the switch is automatic. The
	 * programmatic setChecked that follows fires the listener once, which clears the flag and
	 * returns without sending a switch instruction back.
	 */
	private boolean suppressListener = false;

	/** 视频聊天通话计时器TextView */
	private TextView timerView = null;
	private Stopwatch callTimer = null;

	/**
	 * Checked means voice-only: checking sends a video-to-audio instruction, and unchecking sends
	 * audio-to-video.
	 */
	private void onVideoSwitchChanged(CompoundButton buttonView, boolean isChecked) {
		if (suppressListener) {
			suppressListener = false;
			return;
		}
		if (isChecked) {
			requestVoiceSwitch();
		} else {
			requestVideoSwitch();
		}
	}

	private void onSwitchCameraClicked(View v) {
		switchCamera();
	}

	/**
	 * true switches the controller to video for the peer account and records type 2; false
	 * switches to audio and records type 1.
	 */
	private void switchChatMode(boolean requestedVideo) {
		if (requestedVideo) {
			myController.switchVideoChat(toAccount);
			this.chatType = 2;
		} else {
			myController.switchAudioChat(toAccount);
			this.chatType = 1;
		}
	}

	private void requestVideoSwitch() {
		// The instruction is sent off the UI thread. onPostExecute then shows a warning if the
		// code is non-zero and switches the local mode to video either way.
		BackgroundTask<Object, Integer, Integer> task = new BackgroundTask<Object, Integer, Integer>() {
			@Override
			protected Integer doInBackground(Object... params) {
				return OutgoingMessageHelper.sendSwitchAudioToVideo(VideoActivityNew.this, friend.getUser_uid());
			}

			@Override
			protected void onPostExecute(Integer retCode) {
				if (retCode != 0) {
					WidgetUtils.showToast(VideoActivityNew.this, getFormattedString(R.string.video_call_send_voice_video_instruct_failure,
							friend.getNickNameWithRemark(), friend.getUser_uid(), friend.getUser_mail()), WidgetUtils.ToastType.WARN);
				}
				onVideoChatStarted(false);
			}
		};
		task.execute();
	}

	private void requestVoiceSwitch() {
		// Same flow as requestVideoSwitch, sending a video-to-audio instruction and then moving
		// locally to voice-only.
		BackgroundTask<Object, Integer, Integer> task = new BackgroundTask<Object, Integer, Integer>() {
			@Override
			protected Integer doInBackground(Object... params) {
				return OutgoingMessageHelper.sendSwitchVideoToAudio(VideoActivityNew.this, friend.getUser_uid());
			}

			@Override
			protected void onPostExecute(Integer retCode) {
				if (retCode != 0) {
					WidgetUtils.showToast(VideoActivityNew.this, getFormattedString(R.string.video_call_send_voice_instruct_failure,
							friend.getNickNameWithRemark(), friend.getUser_uid(), friend.getUser_mail()), WidgetUtils.ToastType.WARN);
				}
				onVoiceChatStarted(false);
			}
		};
		task.execute();
	}

	private String getFormattedString(int stringResId, Object... args) {
		return InputUtils.getStringWithArgs(this, stringResId, args);
	}

	private void bindListeners() {
		exitButton.setOnClickListener(v -> {
			onExitClicked(v);
		});

		videoSwitchBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
			onVideoSwitchChanged(buttonView, isChecked);
		});
		switchCameraBtn.setOnClickListener(v -> {
			onSwitchCameraClicked(v);
		});
	}

	/**
	 * 初始化界面视图.
	 */
	private void initViews() {
		this.setContentView(R.layout.video_room);
		this.setTitle(getFormattedString(R.string.video_call_title, friend.getNickNameWithRemark()));

		// 视频通话计时器textView
		this.timerView = ((TextView) findViewById(R.id.video_room_timerView));
		// The timer starts as soon as the views exist, so the shown duration counts from screen
		// creation, not from when the peer answers.
		this.callTimer = new Stopwatch(VideoActivityNew.this) {
			@Override
			protected void showTime(String timeString) {
				timerView.setText(timeString);
			}
		};
		this.callTimer.start();

		this.videoSwitchBox = ((CheckBox) findViewById(R.id.video_room_videoOrOnlyVoiceSwitchBtn));
		this.exitButton = ((Button) findViewById(R.id.video_room_exitChattingBtn));
		this.hintView = ((TextView) findViewById(R.id.video_room_hintView));
		this.voiceOnlyLayout = ((ViewGroup) findViewById(R.id.video_room_voiceOnlyHintRL));
		this.videoLayout = ((ViewGroup) findViewById(R.id.video_room_voiceAndVideoRL));

		this.switchCameraBtn = ((ImageView) this.findViewById(R.id.image_switch_camera));

		bindListeners();

		// 电源管理器
		this.powerManager = ((PowerManager) getSystemService("power"));
		// The lock is acquired in onResume and released in onPause, so it is held only while the
		// call screen is in the foreground.
		this.wakeLock = this.powerManager.newWakeLock(26, "RainbowChat:My Lock VideoActivityNew");
	}

	public static boolean isActive() {
		return active;
	}

	/**
	 * “退出（挂断）”确认按钮处理事件。
	 *
	 * @param dialog
	 */
	private void onExitConfirmed(DialogInterface dialog, int which) {
		sendExitInstruct();
	}

	/**
	 * “退出（挂断）”按钮单击事件处理。
	 *
	 * @param v
	 */
	private void onExitClicked(View v) {
		showExitDialog();
	}

	/**
	 * 顶部状态提示条的显示方法。
	 *
	 * @param hint
	 * @param showToast
	 * @param playSound
	 */
	public void showHint(String hint, boolean showToast, boolean playSound) {
		hintView.setText(hint);

		if (showToast)
			WidgetUtils.showToast(this, hint, WidgetUtils.ToastType.INFO);
		if (playSound)
			SoundPlayer.playEndSound(this);
	}

	/** 切换本地摄像头 */
	public void switchCamera() {
		// Runs the base class's camera switch directly on the calling thread instead of posting
		// it.
		new VideoActivity.SwitchCameraRunnable(R.id.surface_local).run();
	}

	/**
	 * 开启“视频通话”模式.
	 *
	 * @param auto_b 是否为自动开启：true 表示是自动开启（将同步切换按钮的选中状态），否则是手动开启
	 */
	@Override
	public void onVideoChatStarted(boolean auto_b) {
		// Set before the checkbox is touched at the end, so the automatic setChecked is absorbed
		// by onVideoSwitchChanged.
		this.suppressListener = auto_b;

		// 开启视频
		this.localSurfaceView.setVisibility(View.VISIBLE);

		// 切换到视频聊天模式
		switchChatMode(true);

		showStatus(getString(R.string.video_call_common_hint), false);

		voiceOnlyLayout.setVisibility(View.GONE);//只有即时语音聊天的状态布局
		videoLayout.setVisibility(View.VISIBLE);//有语音的同时开启了视频聊天的状态布局

		// Only an automatic start syncs the checkbox; a manual start came from the checkbox, which
		// already shows the new state.
		if (auto_b)
			this.videoSwitchBox.setChecked(false);
	}

	/**
	 * 本方法是开启、关闭即时语音聊天时均会被调用的公共方法。
	 *
	 * @param hint
	 * @param playSound
	 */
	@Override
	public void showStatus(String hint, boolean playSound) {
		showHint(hint, false, playSound);
	}

	/**
	 * 开启“即时语音”模式.
	 *
	 * @param auto_b 是否为自动开启：true 表示是自动开启（将同步切换按钮的选中状态），否则是手动开启
	 */
	@Override
	public void onVoiceChatStarted(boolean auto_b) {
		this.suppressListener = auto_b;

		// 关闭本地视频画面
		this.localSurfaceView.setVisibility(View.GONE);

		// 切换到即时语音语音聊天模式
		switchChatMode(false);

		// An automatic switch to voice shows the video-closed text, and a manual one shows the
		// voice-running text.
		showStatus(getString((auto_b ? R.string.video_call_voice_video_close : R.string.video_call_voice_running)), false);

		voiceOnlyLayout.setVisibility(View.VISIBLE);//只有即时语音聊天的状态布局
		videoLayout.setVisibility(View.GONE);//有语音的同时开启了视频聊天的状态布局

		if (auto_b)
			this.videoSwitchBox.setChecked(true);
	}

	@Override
	public void onBackPressed() {
		showExitDialog();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		StatusBarHelper.setTransparent(this, true);
		super.onCreate(savedInstanceState);

		// 用于入栈
		ActivityStack.getInstance().pushActivity(this);

		// Set before any early return, so it stays true for a screen that finishes during setup
		// until onDestroy clears it.
		active = true;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}

		// finish() inside readIntentExtras only schedules closing and does not stop this method;
		// only a missing friend returns here.
		readIntentExtras();
		if (this.friend == null) {
			return;
		}

		initViews();

		initGLSurfaceView(R.id.surface_remote);
		initLocalSurfaceView(R.id.surface_local);

		// The switch-camera button keeps its layout visibility unless the device reports more than
		// one camera.
		int camNum = Camera.getNumberOfCameras();
		// 有多个摄像头时才显示切换摄像头按钮
		if (camNum > 1) {
			switchCameraBtn.setVisibility(View.VISIBLE);
		}

		if (this.myController == null) {
			AppLog.logDebug(TAG, "【VV】myController is null");
			finish();
			return;
		}

		myCamera = this.myController.getVcCamera();
		if (myCamera == null) {
			AppLog.logDebug(TAG, "【VV】Create video failed because camera open failed.");
			finish();
			return;
		}

		// 发起或接受通话
		int ret = -1;//default
		// The callee answers with receiveAction and must start audio at once, closing if that
		// fails. The caller only places the request and marks microphone and sound on, with audio
		// starting later from event 7 or 8.
		if (this.receiveCall) {
			ret = this.p2pController.receiveAction(AccountManager.myAccount, this.toAccount,
					NetworkUtil.getApn(this), this.chatType, 0);
			if (!audioStart()) {
				Toast.makeText(this, "audioStart fail!", Toast.LENGTH_LONG).show();
				finish();
				return;
			}
		} else {
			ret = this.p2pController.requestAction(AccountManager.myAccount, this.toAccount,
					NetworkUtil.getApn(this), this.chatType);
			this.myController.mMicphone = true;
			this.myController.mSound = true;
		}

		// Any non-zero code from either action ends the screen before the event listener is
		// registered.
		if (ret != 0) {
			Toast.makeText(this, "request or receive fail,errorCode=" + ret, Toast.LENGTH_LONG).show();
			AppLog.logDebug(TAG, "action fail, chatType=" + this.chatType);
			finish();
			return;
		}
		this.p2pController.registryRequestEventListener(this);

		registerOrientationListener();//检测屏幕旋转

		AppLog.logVerbose(TAG, "VideoChatActivity.onCreate...");
	}

	@Override
	protected void onDestroy() {
		AppLog.logVerbose(TAG, "VideoChatActivity.onDestroy begin");

		if (this.p2pController != null) {
			this.p2pController.unRegistryRequestEventListener(this);

			// The call is closed with the current type, so a call switched to voice is closed as
			// voice; type 0 closes nothing.
			if (this.chatType == 2)
				this.p2pController.closeAction(AccountManager.myAccount, this.toAccount, 2);
			else if (this.chatType == 1) {
				this.p2pController.closeAction(AccountManager.myAccount, this.toAccount, 1);
			}
		}

		release();

		this.active = false;

		// 停止计时器
		if (this.callTimer != null)
			this.callTimer.stop();

		super.onDestroy();

		AppLog.logVerbose(TAG, "VideoChatActivity.onDestroy end");

		// 用于出栈
		ActivityStack.getInstance().popActivity(this);
	}


	@Override
	protected void onPause() {
		paused = true;

		super.onPause();

		// Clearing the current user here and setting it in onResume keeps it pointing at this
		// screen only while the screen is in the foreground.
		AppContext.getChatAppManager().setCurrentUser(null);
		this.wakeLock.release();
	}

	@Override
	public void onReceiveEvent(int tag, long peer, byte[] extraInfo) {
		// Events arriving while paused are discarded, not queued for onResume.
		if (paused)
			return;

		Message msg = new Message();
		msg.what = tag;

		Bundle bundle = new Bundle();
		bundle.putLong("fromAccount", peer);
		bundle.putByteArray("detail", extraInfo);
		msg.setData(bundle);

		// The tag becomes msg.what, and the peer account and extra bytes travel in the bundle, so
		// handling happens on the handler's thread.
		this.messageHandler.sendMessage(msg);
	}

	@Override
	protected void onResume() {
		paused = false;

		//监听手机旋转
		startOrientationListener();

		super.onResume();

		AppContext.getChatAppManager().setCurrentUser(this);
		this.wakeLock.acquire();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * 显示“离开视频聊天”对话框提示，以向用户确认是否真的要退出当前视频对话吗.
	 */
	public void showExitDialog() {
		// Only the positive button hangs up; the negative button has no listener and just
		// dismisses the dialog.
		new AlertDialogBuilder(this)
				.setTitle(getResources()
						.getString(R.string.general_prompt))
				.setMessage(getResources().getString(R.string.video_call_exit_talking_confirm))
				.setPositiveButton(getResources().getString(R.string.general_ok),
						(dialog, which) -> onExitConfirmed(dialog, which))
				.setNegativeButton(getResources().getString(R.string.general_cancel),
						null)
				.show();
	}

	/**
	 * 发送“离开（挂断）通话”指令.
	 */
	public void sendExitInstruct() {
		// 向服务端发消息
		try {
			// Sent synchronously on the calling thread. The screen closes whether the code is 0 or
			// not, but stays open if the call throws, showing only the exception message.
			int code = OutgoingMessageHelper.sendVideoChatEnd(this, // mContext
					friend.getUser_uid(),// to
					AppContext.getInstance().getLocalUserInfo().getUser_uid()); // from
			if (code == 0) {
				WidgetUtils.showToast(this, getFormattedString(
						R.string.video_call_send_exit_instruct, friend.getNickNameWithRemark()), WidgetUtils.ToastType.OK);
				SoundPlayer.playEndSound(this);
			} else {
				WidgetUtils.showToast(this, getFormattedString(
						R.string.video_call_send_exit_instruct_failure,
						friend.getNickNameWithRemark(), friend.getUser_uid(), friend.getUser_mail()), WidgetUtils.ToastType.WARN);
			}

			// 关闭视频聊天窗口
			finish();
		} catch (Exception e) {
			WidgetUtils.showToast(this, e.getMessage(), WidgetUtils.ToastType.WARN);
		}
	}

	/**
	 * 从启动本界面的Intent中读取通话参数，并取得对方好友的信息。
	 */
	protected void readIntentExtras() {
		// 本方是否为接听方（非发起者）
		this.receiveCall = super.getIntent().getBooleanExtra("receive", true);
		// 从intent中提取出对方的账号
		this.toAccount = super.getIntent().getLongExtra("toAccount", 0L);
		// 从intent中提取聊天的类型(2:视频聊天，1:纯语音聊天)
		this.chatType = super.getIntent().getIntExtra("type", 0);

		// The defaults above mean a missing receive extra treats this side as the callee, while a
		// missing account or type gives 0.
		AppLog.logVerbose(TAG, "【VV】@@@ myAccount=" + AccountManager.myAccount + ",toAccount=" + this.toAccount + ",mReceive=" + this.receiveCall + ",chatType="
				+ this.chatType);

		// Only types 1 and 2 are accepted; the default 0 from a missing extra lands here.
		if ((this.chatType != 2) && (this.chatType != 1)) {
			WidgetUtils.showToastLong(this, "无效的通话方式！", WidgetUtils.ToastType.ERROR);
			AppLog.logDebug(TAG, "无效的通话方式，chatType=" + this.chatType);
			finish();
		}

		// 取得好友的信息（通过id）
		this.friend = AppContext.getInstance().getFriendsListProvider().getByUid(this.toAccount+"");
		if (this.friend == null) {
			WidgetUtils.showToastLong(this, "无效的好友信息！", WidgetUtils.ToastType.ERROR);
			AppLog.logDebug(TAG, "无效的好友信息，toFriend=" + this.friend);
			finish();
		}
	}

}
