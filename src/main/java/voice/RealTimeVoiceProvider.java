/*
 * Connects the voice engine controller to an activity and switches between speaker and headset
 * output. Init gets the AudioManager and the controller from CacheManager, initialises the engine
 * and registers a headset-plug receiver that toggles the speakerphone. startAudio initialises and
 * starts audio capture, and release unregisters the receiver, uninitialises the engine and turns
 * the speakerphone back on.
 */
package voice;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.vc.core.VcController;

import app.util.AppLog;

/**
 * Binds the voice engine to an activity's lifecycle: initEngineAndHeadsetReceiver() must run
 * before startAudio(), and release() undoes both the engine and the headset receiver.
 */
public class RealTimeVoiceProvider {
	private static final String TAG = "o";
	
	protected AudioManager audioManager = null;

	/**
	 * Stays null until initEngineAndHeadsetReceiver runs, which is why startAudio checks it.
	 */
	protected VcController controller;
	
	protected Activity activity = null;
	
	
	/** 耳机插拔广播broad监听器  */
	private HeadsetPlugReceiver headsetReceiver = null;

	public RealTimeVoiceProvider(Activity activity) {
		this.activity = activity;
	}

	/**  
	 * 开启录音功能.  
	 * @return true表示录音已成功启动，否则返回false */
	protected boolean startAudio() {
		if(this.controller != null) {
			// Capture is started only when initAudio reports success; otherwise the method falls
			// through and returns false.
			boolean b = controller.initAudio(activity.getApplicationContext(), 0);
			if(b) {
				controller.startAudio();
				return b;
			}
		}
		else {
			AppLog.logDebug(TAG, "audioStart fail,myController is null");
		}

		return false;
	}

	/** 初始化音频引擎并注册耳机插拔监听 */
	protected void initEngineAndHeadsetReceiver() {
		// 获取AudioManager的引用对象，多次使用时，应保存好其引用
		this.audioManager = (AudioManager)this.activity.getSystemService(Context.AUDIO_SERVICE);
		
		// 音视频引擎控制器实例
		this.controller = CacheManager.getInstance(activity).getVcController();

		// 音视频引擎的初始化
		controller.init(this.activity.getApplicationContext());

		// 注册耳机插拔监听广播接收器
		this.headsetReceiver = new HeadsetPlugReceiver();
		IntentFilter filter = new IntentFilter();
		// This action is the same string that the receiver checks in onReceive.
		filter.addAction("android.intent.action.HEADSET_PLUG");
		activity.registerReceiver(this.headsetReceiver, filter);
	}

	/** 反初始化音频引擎并注销耳机插拔监听 */
	protected void release() {

		AppLog.logInfo(TAG, "RealTimeVoiceProvider.release begin...");

		// The null check makes a second release, or a release without init, skip unregistering.
		if(this.headsetReceiver != null) {
			this.activity.unregisterReceiver(this.headsetReceiver);
			this.headsetReceiver = null;
		}
		// 音视频引擎反初始化
		if(controller != null) {
			controller.uninit();
		}

		// 恢复外放并取消对AudioManager的引用
		if(this.audioManager != null) {
			// The speakerphone is turned back on whether or not a headset is plugged in.
			this.audioManager.setSpeakerphoneOn(true);
			this.audioManager = null;
		}

		AppLog.logInfo(TAG, "RealTimeVoiceProvider.release end...");
	}

	/**
	 * 实时对讲过程中耳机插拔事件监听BroadcastReceiver，耳机插上时关闭外放，
	 * 耳机拔出时打开外放。
	 */
	private class HeadsetPlugReceiver extends BroadcastReceiver  
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (action.equalsIgnoreCase("android.intent.action.HEADSET_PLUG"))
			{
				// State 1 means a headset was plugged in; a missing extra defaults to 0, which
				// turns the speaker on.
				int mState = intent.getIntExtra("state", 0);
				if (mState == 1) {
					AppLog.logVerbose(TAG, "broadcasts speakerphone off");
					// Uses the outer audioManager, which release nulls only after it has
					// unregistered this receiver.
					audioManager.setSpeakerphoneOn(false);
				}
				else {
					AppLog.logVerbose(TAG, "broadcasts speakerphone on");
					audioManager.setSpeakerphoneOn(true);
				}
			}
		}
	}

}
