/*
 * Stand-in for the audio/video call SDK (device SDK, not served): the call screen base class.
 * Plain stand-in that lets the app's code run: it holds the camera, the surfaces and the call state,
 * no media is sent.
 */
package net.x52im.rainbowav.sdk.activity;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.OrientationEventListener;
import android.view.View;

import net.x52im.rainbowav.sdk.iface.IReceiveEventListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 音视频通话界面基类.
 */
public abstract class VideoActivity extends Activity {

	/** 本机音视频控制. */
	protected CallController myController;
	/** 点对点通话控制. */
	protected P2PController p2pController;
	/** 本地摄像头画面. */
	protected View localSurfaceView;
	/** 对方画面. */
	protected View remoteSurfaceView;
	/** 当前打开的摄像头. */
	protected Camera myCamera;

	private OrientationEventListener orientationListener;

	/** 切换到视频通话. */
	public abstract void onVideoChatStarted(boolean auto_b);

	/** 显示通话状态. */
	public abstract void showStatus(String hint, boolean playSound);

	/** 切换到纯语音通话. */
	public abstract void onVoiceChatStarted(boolean auto_b);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myController = new CallController();
		p2pController = new P2PController();
	}

	protected void initGLSurfaceView(int viewId) {
		remoteSurfaceView = findViewById(viewId);
	}

	protected void initLocalSurfaceView(int viewId) {
		localSurfaceView = findViewById(viewId);
	}

	/** 开启音频，返回是否成功. */
	protected boolean audioStart() {
		myController.audioRunning = true;
		return true;
	}

	/** 释放摄像头与音频. */
	protected void release() {
		myController.audioRunning = false;
		myController.releaseCamera();
		myCamera = null;
		if (orientationListener != null)
			orientationListener.disable();
	}

	protected void registerOrientationListener() {
		orientationListener = new OrientationEventListener(this) {
			@Override
			public void onOrientationChanged(int orientation) {
				myController.orientation = orientation;
			}
		};
	}

	protected void startOrientationListener() {
		if (orientationListener != null && orientationListener.canDetectOrientation())
			orientationListener.enable();
	}

	/** 切换到下一个摄像头，并把画面显示在给定的本地画面 View 上. */
	public class SwitchCameraRunnable implements Runnable {
		private final int surfaceId;

		public SwitchCameraRunnable(int surfaceId) {
			this.surfaceId = surfaceId;
		}

		@Override
		public void run() {
			myCamera = myController.switchCamera();
			localSurfaceView = findViewById(surfaceId);
		}
	}

	/** 本机音视频控制. */
	public static class CallController {
		public boolean mMicphone;
		public boolean mSound;
		boolean audioRunning;
		int orientation;
		private boolean video;
		private long peer;
		private int cameraId;
		private Camera camera;

		/** 打开（或返回已打开的）摄像头，无摄像头时为 null. */
		public Camera getVcCamera() {
			if (camera == null) {
				try {
					camera = Camera.open(cameraId);
				} catch (RuntimeException e) {
					camera = null;
				}
			}
			return camera;
		}

		public void switchVideoChat(long toAccount) {
			peer = toAccount;
			video = true;
		}

		public void switchAudioChat(long toAccount) {
			peer = toAccount;
			video = false;
		}

		Camera switchCamera() {
			int n = Camera.getNumberOfCameras();
			releaseCamera();
			cameraId = n > 0 ? (cameraId + 1) % n : 0;
			return getVcCamera();
		}

		void releaseCamera() {
			if (camera != null) {
				camera.release();
				camera = null;
			}
		}
	}

	/** 点对点通话控制：记录通话状态并管理事件监听者. */
	public static class P2PController {
		private final List<IReceiveEventListener> listeners = new CopyOnWriteArrayList<>();
		private long peer;
		private int chatType;
		private boolean inCall;

		/** 发起通话，apn 为 -1（无网络）时失败. */
		public int requestAction(long myAccount, long toAccount, int apn, int chatType) {
			return start(toAccount, apn, chatType);
		}

		/** 接听通话，apn 为 -1（无网络）时失败. */
		public int receiveAction(long myAccount, long toAccount, int apn, int chatType, int flag) {
			return start(toAccount, apn, chatType);
		}

		private int start(long toAccount, int apn, int chatType) {
			if (apn < 0)
				return -1;
			this.peer = toAccount;
			this.chatType = chatType;
			this.inCall = true;
			return 0;
		}

		/** 结束与 toAccount 的 chatType 类通话. */
		public void closeAction(long myAccount, long toAccount, int chatType) {
			if (inCall && peer == toAccount && this.chatType == chatType)
				inCall = false;
		}

		public void registryRequestEventListener(IReceiveEventListener l) {
			if (!listeners.contains(l))
				listeners.add(l);
		}

		public void unRegistryRequestEventListener(IReceiveEventListener l) {
			listeners.remove(l);
		}
	}
}
