/*
 * Records a short video of at most 10 seconds from the device camera into a directory passed in
 * the launching Intent, and returns the file path, duration and stop reason as the activity
 * result. When the preview surface is created, the camera is opened and its preview started. A tap
 * on the control button unlocks the camera, builds and starts a MediaRecorder, and switches the UI
 * into recording mode. A second tap, or the recorder's max-duration event, goes through
 * cancelRecording to stop the recorder and release the camera, then finishes with RESULT_OK. The
 * recording flag ties these paths together and also makes finish() ask before discarding a
 * recording in progress.
 */
package com.selsatec.android.shortvideo;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selsatec.android.widget.BaseActivity;
import com.selsatec.android.widget.alert.dialog.AlertDialogBuilder;
import com.renvovan.rainbowchat.R;

import app.util.AppLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import files.FileUtil;
import ui.ActivityUtil;

/**
 * 视频录制activity
 * */
public class ShortVideoRecordActivity extends BaseActivity{
	
	private static final String TAG = ShortVideoRecordActivity.class.getSimpleName();
	
	// 视频保存目录
    private String saveDir = null;
    /**
     * Built in startRecording from saveDir plus a timestamped name, and returned to the caller by
     * finishRecording. The failure branch of cancelRecording sets it to null, which makes
     * finishRecording close without a result.
     */
    private String outputFilePath;
    private long recordStartTime = 0;//短视频录制时使用， 用于统计一次录制的总时长
    
	private ImageView recordControlButton;
	private SurfaceView surfaceView;
	private Chronometer recordTimer;
	private TextView maxTimeText;
	private ImageView recordAnimImage;//录制时的闪烁动画
	private Button closeButton;
	/**
	 * Decides whether a control tap starts or stops, whether finish() asks for confirmation, and
	 * whether cancelRecording does any work. It is set only after the recorder has started
	 * successfully.
	 */
	private boolean recording = false;
	
	/**
	 * Opened when the surface is created. It is unlocked while the MediaRecorder owns it and
	 * locked again before it is released.
	 */
	private Camera camera;
	private MediaRecorder mediaRecorder;
	private SurfaceHolder surfaceHolder;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 视频保存目录由父界面传入
		saveDir = getIntent().getStringExtra("__saveDir__");
		
		setContentView(R.layout.common_short_video_record_activity);

		ActivityUtil.immersiveStatusBar(this, findViewById(R.id.toolbar), 0.0F);
		
		// The dialog does not stop setup, so the views and listeners are still built. Confirming
		// it closes through super.finish, which skips the recording check in finish().
		if(saveDir == null) {
			new AlertDialogBuilder(this)
			.setTitle(getResources().getString(com.renvovan.rainbowchat.R.string.general_prompt))
			.setMessage(getResources().getString(com.renvovan.rainbowchat.R.string.short_video_dir_not_prepared))
			.setPositiveButton(getResources().getString(com.renvovan.rainbowchat.R.string.general_ok), this::onDirMissingConfirmed)
			.show();
		}
		
		initViews();
		
		initListeners();
	}

	private void initViews() {
		this.surfaceView = (SurfaceView) findViewById(R.id.common_short_video_record_ac_record_surfaceView);
		this.recordControlButton = (ImageView) findViewById(R.id.common_short_video_record_ac_record_control);
		this.recordTimer = (Chronometer) findViewById(R.id.common_short_video_record_ac_record_time);
		this.maxTimeText = (TextView) findViewById(R.id.common_short_video_record_ac_record_maxtime);
		this.recordAnimImage = (ImageView) findViewById(R.id.common_short_video_record_ac_record_anim);
		this.closeButton = (Button) findViewById(R.id.common_short_video_record_ac_record_closeBtn);

		// Matches the 10000 ms limit set on the recorder in setupRecorder.
		this.maxTimeText.setText("(最长10秒)");
		
		this.surfaceHolder = this.surfaceView.getHolder();
		this.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		this.surfaceHolder.setFixedSize(320, 280);
		this.surfaceHolder.setKeepScreenOn(true);
		// The camera is opened only from this callback, so camera stays null until the surface
		// exists.
		this.surfaceHolder.addCallback(surfaceCallback);
	}
	
	private void initListeners() {
		this.recordControlButton.setOnClickListener(v -> this.onRecordControlClick(v));
		this.closeButton.setOnClickListener(v -> this.onCloseClick(v));
	}
	
	private void onRecordControlClick(View v) {
		if (v.getId() == R.id.common_short_video_record_ac_record_control) {
			if (!this.recording) {
				this.startRecording();
			} else {
				// Passing -1 makes finishRecording measure the duration from recordStartTime.
				this.finishRecording(false, -1);
			}
		}
	}
	
	private void onCloseClick(View v) {
		finish();
	}
	
	/**
	 * 照相录像: 当录像过程中产生错误的时调用的监听器
	 */
	private MediaRecorder.OnErrorListener errorListener = (mr, what, extra) -> {
		// After the recorder is reset, a recording in progress is cancelled and its file deleted.
		// cancelRecording releases the camera, so openCamera is called again to restore the
		// preview.
		ShortVideoRecordActivity.onRecorderError(mr, what, extra);
		if (this.recording) {
			this.cancelRecording(true);
			this.openCamera();
		}
	};
	
	private static void onRecorderError(MediaRecorder mr, int what, int extra) {
		// 出错时重置录制器
		if ( (mr != null) ) {
			try {
				// This only resets the recorder; the listener then ends the recording and restores
				// the UI.
				mr.reset();
			} catch (Exception e) {
				AppLog.logDebug(TAG, e.getMessage());
			}
		}
	}

	/**
	 * 照相录像: 当录像过程中产生消息的时调用的监听器
	 */
	private MediaRecorder.OnInfoListener infoListener = (mr, what, extra) -> onRecorderInfo(mr, what, extra);
	
	/**
	 * 达到最大录制时长时结束录制
	 */
	private void onRecorderInfo(MediaRecorder mr, int what, int extra) {
		if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {// 达到了最大录制时长
			AppLog.logWarn(TAG, "【视频录制】到达了最大录制时长（10000ms）");
			// 模拟用户自己结束的方式，真正结束录制
			this.finishRecording(true, 10000);
		}
	}
	
	/**
	 * Surface生命周期回调：创建时打开相机，销毁时释放相机
	 */
	private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Cancelling here deletes any partial file before the camera is released.
			ShortVideoRecordActivity.this.cancelRecording(true);
			ShortVideoRecordActivity.this.releaseCamera();
		}
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			ShortVideoRecordActivity.this.openCamera();
		}
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			ShortVideoRecordActivity.this.surfaceHolder.getSurface();
		}
	};
	
	private void openCamera() {
		try {
			// Releasing first means repeated calls, from surface creation and from error recovery,
			// never hold two camera handles. Exceptions are only logged, so camera can remain null
			// or unpreviewed.
			this.releaseCamera();
			this.camera = Camera.open();
			if (this.camera == null) {
				Toast.makeText(ShortVideoRecordActivity.this, "未能获取到相机！", Toast.LENGTH_SHORT).show();
				return;
			}
			this.camera.setPreviewDisplay(this.surfaceHolder);
			this.configureCameraParameters();
			this.camera.startPreview();
		} catch (Exception e) {
			AppLog.logError(TAG, "【视频录制】Error initCamera: " + e.getMessage());
		}
	}
	
	private void releaseCamera() {
		if (this.camera != null) {
			this.camera.setPreviewCallback(null);
			this.camera.stopPreview();
			this.camera.release();
			this.camera = null;
		}
	}
	
	private void setupRecorder() {
		// MediaRecorder requires this order: sources before the output format, encoders after it,
		// and output file and sizes before prepare. The camera must already be unlocked, which
		// startRecorder does.
		this.mediaRecorder = new MediaRecorder();
		this.mediaRecorder.reset();
		this.mediaRecorder.setCamera(this.camera);
		this.mediaRecorder.setOnErrorListener(this.errorListener);
		this.mediaRecorder.setOnInfoListener(this.infoListener);
		this.mediaRecorder.setMaxDuration(10000);
		this.mediaRecorder.setPreviewDisplay(this.surfaceHolder.getSurface());
		this.mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		this.mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		this.mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
		this.mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		this.mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		
		// 设置手机录制清晰度（某些手机可能不支持高清录制）
			CamcorderProfile mProfile = null;
			// If the 480P profile lookup throws, the lowest-quality profile supplies frame size
			// and rate instead.
			try {
				mProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
			} catch (Exception e) {
				AppLog.logError(TAG, "【视频录制】此手机不支持QUALITY_480P录制，为保兼容性将使用最低质量进行录制。");
				mProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
			}
			AppLog.logInfo(TAG, "【视频录制】预定义录制参数中，mProfile.videoFrameWidth=" + mProfile.videoFrameWidth + ", mProfile.videoFrameHeight=" + mProfile.videoFrameHeight);
		// The value is in bits per second.
		this.mediaRecorder.setAudioEncodingBitRate(44100);
		// The threshold is 2,097,152 bps. For example, a profile at 3,000,000 bps is capped to
		// 2,097,152, while a profile at 1,500,000 bps gets 1,048,576. Any profile at or below the
		// threshold is set to 1 Mbps, even if it is higher than that.
		if (mProfile.videoBitRate > 2048*1024) {// 位率超过2M时
			this.mediaRecorder.setVideoEncodingBitRate(2048*1024); // 使用2M位率
		} else {
			this.mediaRecorder.setVideoEncodingBitRate(1024*1024); // 1M位率
		}
		this.mediaRecorder.setVideoFrameRate(mProfile.videoFrameRate);
        // Tags the output so players rotate it 90 degrees, matching the portrait preview rotation.
        this.mediaRecorder.setOrientationHint(90);// 录制的视频旋转90度
		this.mediaRecorder.setVideoSize(mProfile.videoFrameWidth, mProfile.videoFrameHeight);
		this.mediaRecorder.setOutputFile(outputFilePath);
	}
	
	/**
	 * Returns false after any exception in unlock, setup, prepare or start. discardRecorder then
	 * frees the partial recorder and locks the camera back so the preview owner regains it.
	 */
	private boolean startRecorder() {
		try {
			this.camera.unlock();
			this.setupRecorder();
			
			this.mediaRecorder.prepare();
			this.mediaRecorder.start();
		} catch (Exception e) {
			AppLog.logError(TAG, e.getMessage());
			this.discardRecorder();
			return false;
		}
		return true;
	}
	
	private void discardRecorder() {
		// Each cleanup step has its own try block, so a failing reset or release still lets the
		// camera be relocked.
		try {
			if (this.mediaRecorder != null) {
				this.mediaRecorder.reset();
				this.mediaRecorder.release();
			}
		} catch (Exception e) {
			AppLog.logDebug(TAG, e.getMessage());
		}
		this.mediaRecorder = null;
		try {
			if (this.camera != null) {
				this.camera.lock();
			}
		} catch (Exception e) {
			AppLog.logDebug(TAG, e.getMessage());
		}
	}
	
	private void releaseRecorder() {
		// The error listener is cleared first so a failure during stop does not re-enter
		// cancelRecording through it. stop() throws if no valid data was captured, and that
		// exception reaches the catch in cancelRecording.
		this.mediaRecorder.setOnErrorListener(null);
		this.mediaRecorder.setPreviewDisplay(null);
		this.mediaRecorder.stop();
		this.mediaRecorder.reset();
		this.mediaRecorder.release();
		this.mediaRecorder = null;
	}
	
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
	private void enableVideoStabilization(Camera.Parameters parameters) {
		if (parameters.isVideoStabilizationSupported())
			parameters.setVideoStabilization(true);
	}
	
	private void configureCameraParameters() {
		Camera.Parameters parameters = this.camera.getParameters();// 提取出当前相机参数
		
		// 按屏幕方向设置相机预览方向
		boolean isIfPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE == false;
		if(isIfPortrait) {
			parameters.set("orientation", "portrait");
			this.camera.setDisplayOrientation(90);
		} else {
			parameters.set("orientation", "landscape");
			this.camera.setDisplayOrientation(0);
		}
			
		
		// Check if continuous video focus mode is supported
		if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
			// Set continuous video focus mode
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
		}
		
		// The query should be made on Camera before set recording hint to true:
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			parameters.setRecordingHint(true);
			this.enableVideoStabilization(parameters);
		}
		// None of the parameter changes above take effect until this single setParameters call.
		this.camera.setParameters(parameters);
	}
	
	/**
	 * 开始录制
	 */
	public void startRecording() {
		if (saveDir == null) {
			// This calls the overridden finish, which closes directly because recording is still
			// false.
			finish();
			return;
		}
		// saveDir is concatenated without a separator, so it must end with one. Two starts within
		// the same second produce the same name.
		outputFilePath = saveDir + createOutputFileName();
		
		File mediaStorageDir = new File(saveDir);
		if (!mediaStorageDir.exists()) {
			// The mkdirs result is ignored, so a directory that cannot be created shows up as a
			// failure in prepare.
			mediaStorageDir.mkdirs();
		}

		if (!this.startRecorder()) {
			new AlertDialogBuilder(this)
			.setTitle(getResources().getString(com.renvovan.rainbowchat.R.string.general_prompt))
			.setMessage("视频录制启动时出错了，请稍后再试！")
			.setPositiveButton(getResources().getString(com.renvovan.rainbowchat.R.string.general_ok), this::onStartFailedConfirmed)
			.show();
		} else {
			this.recording = true;
			this.recordStartTime = System.currentTimeMillis();
			this.updateRecordingUi();
		}
	}
	private void onStartFailedConfirmed(DialogInterface dialog, int which) {
		// super.finish bypasses the confirmation in the overridden finish().
		super.finish();
	}
	private void onDirMissingConfirmed(DialogInterface dialog, int which) {
		super.finish();
	}

	private void updateRecordingUi() {
		if (this.recording) {
			// Resetting the base to now makes the chronometer count from zero for each recording.
			this.recordTimer.setBase(SystemClock.elapsedRealtime());
			this.recordTimer.start();

			this.recordControlButton.setImageResource(R.drawable.common_short_video_recordvideo_stop);
			this.recordControlButton.setEnabled(false);
			this.recordAnimImage.setImageResource(R.drawable.common_short_video_recording_animation);
			AnimationDrawable anim = (AnimationDrawable) this.recordAnimImage.getDrawable();
			anim.start();// 开始
			
			// 1秒后才允许再次点击录制按钮
			new Handler().postDelayed(this::enableRecordControl, 1000);
		} else {
			this.recordTimer.stop();

			this.recordControlButton.setImageResource(R.drawable.common_short_video_recordvideo_start);
			this.recordAnimImage.setImageResource(R.drawable.common_short_video_recordvideo_start_amination_normal);
		}
	}
	private void enableRecordControl() {
		this.recordControlButton.setEnabled(true);
	}
	
	private String createOutputFileName() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
		Date date = new Date();
		String re = "shortvideo_" + formatter.format(date) + ".mp4";
		return re;
	}

	@Override
	public void finish() {
		if(recording) {
			new AlertDialogBuilder(this)
			.setTitle(getResources().getString(com.renvovan.rainbowchat.R.string.general_prompt))
			.setMessage("视频正在录制中，点击\"确认\"将取消本次录制并退出当前界面。")
			.setPositiveButton(getResources().getString(com.renvovan.rainbowchat.R.string.general_ok), this::onDiscardConfirmed)
			.setNegativeButton(getResources().getString(com.renvovan.rainbowchat.R.string.general_cancel), null)
			.show();
		} else {
			super.finish();
		}
	}

	private void onDiscardConfirmed(DialogInterface dialog, int which) {
		this.cancelRecording(true);
		super.finish();
	}

	/**
	 * On the normal path this stops and releases the recorder, relocks the camera, releases it,
	 * and resets the UI. Callers must reopen the camera to get a preview back. If any step throws,
	 * everything is force-released and the file is deleted whatever needDelRecordedFile says.
	 * outputFilePath is then cleared so finishRecording returns no result.
	 */
	public void cancelRecording(boolean needDelRecordedFile) {
		if (this.recording) {
			AppLog.logVerbose(TAG, "【视频录制】当前正在录制中，cancelRecording时需先停止录制相关逻辑。。。");
			try {
				this.releaseRecorder();
				
				// 重置录制开始时间
				this.recordStartTime = 0;
				
				// The camera was unlocked for the recorder and must be locked back to this process
				// before it is released.
				this.camera.lock();
				this.releaseCamera();

				this.recording = false;
				this.updateRecordingUi();
				
				// 是否需要删除本次录制的文件
				if(needDelRecordedFile) {
					// 删除掉取消录制的文件
					if(outputFilePath != null) {
						FileUtil.deleteFile(outputFilePath);
					}
				}
			} catch (Exception e) {
				AppLog.logError(TAG, "【视频录制】cancelRecording时发生异常，原因：" + e.getMessage());
				this.discardRecorder();
				this.releaseCamera();
				this.recording = false;
				this.updateRecordingUi();
				if(outputFilePath != null) {
					FileUtil.deleteFile(outputFilePath);
				}
				outputFilePath = null;
			}
		} else {
			AppLog.logVerbose(TAG, "【视频录制】当前未在录制中，cancelRecording时直接通出当前界面即可。");
		}
	}
	
	/**
	 * 
	 * @param reachedMaxRecordTime 是否是因达到最大录制时长而停止录制
	 * @param durationInMS 如果是-1，本方法内会自动计算，否则，使用你传入的值
	 */
	public void finishRecording(boolean reachedMaxRecordTime, long durationInMS) {
		// -1 means the duration is computed here. For example, a start at 1,000 ms and a stop at
		// 4,500 ms give 3500.
		if(durationInMS == -1) {
			// 计算录制视频的时长
			long st = this.recordStartTime;
			long et = System.currentTimeMillis();
			durationInMS = et - st;
		}
		
		// 先停止录制相关逻辑和销毁对摄像机占用
		// 因为是已录制完成且要返回给父界面，当然不需要删除录制的视频
		this.cancelRecording(false);
		if (outputFilePath == null) {
			// Reached when stopping failed. No result is set, so the caller receives the default
			// RESULT_CANCELED.
			super.finish();
			return;
		}
		
		AppLog.logInfo(TAG, "【视频录制】视频录制完成(时长:"+durationInMS+"ms)，保存路径是："+outputFilePath);
		// The extras "path", "duration" and "reachedMaxRecordTime" are the contract with the
		// launching screen.
		Intent i = new Intent();
		i.putExtra("path", outputFilePath);
		i.putExtra("duration", durationInMS);// 本次录制的视频总时长（单位：毫秒）
		i.putExtra("reachedMaxRecordTime", reachedMaxRecordTime);// true表示本次短视频是因达到最大录制时长结束的，否则是人工手动结束
		setResult(RESULT_OK, i);
		super.finish();
	}

}
