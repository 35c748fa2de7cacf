/*
 * Runs the press-and-hold recording of a personal voice introduction. prepare() takes the popup's
 * views from the subclass, resets them and binds the record and cancel buttons. Touch down starts
 * a new file, and touch up or cancel goes through finishRecording. The recorder's callbacks share
 * the view fields with prepare(): they refresh the duration and volume views, and they can also
 * end the take themselves. prepare() must run before the first touch, because startRecording and
 * finishRecording use hintView without a null check.
 */
package voice;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_root.sendvoice.SendVoiceHelper;
import com.renvovan.rainbowchat.logic.chat_root.sendvoice.SendVoiceWrapper;
import com.selsatec.android.VoiceRecorder;
import com.selsatec.android.widget.WidgetUtils;

import app.util.AppLog;

import java.io.File;

/**
 * 个人语音介绍的录音控制：按住录音按钮开始录音，松开结束；录音不少于1秒时关闭录音界面并回调
 * {@link #onRecordComplete(String)}（之后由调用者上传），太短则提示并丢弃。最长录制60秒，到时自动结束。
 * 录音界面的控件由子类通过 {@link #findView(int)} 提供。
 */
public abstract class HttpRequestExecutor
{
	private static final String TAG = HttpRequestExecutor.class.getSimpleName();

	/** 最短有效录音时长（毫秒） */
	private static final long MIN_DURATION = 1000;
	/** 最长录音时长（毫秒） */
	private static final long MAX_DURATION = 60 * 1000;

	private final Activity activity;
	private final VoiceRecorder recorder;

	/**
	 * These stay null until prepare() runs. The recorder callbacks check them for null; the button
	 * handlers do not.
	 */
	private TextView durationView = null;
	private ImageView volumnView = null;
	private TextView hintView = null;

	public HttpRequestExecutor(Activity activity)
	{
		this.activity = activity;
		// The hooks overridden here feed the UI. durationChanged also enforces the time limit: a
		// tick reporting 60000 ms meets 60 * 1000 and ends the take. Any later tick, or the button
		// release that follows, finds the recorder stopped and returns from finishRecording's
		// guard.
		this.recorder = new VoiceRecorder(activity)
		{
			@Override
			protected void durationChanged(long duration)
			{
				if(durationView != null)
					SendVoiceWrapper.refreshDurationToUI(SendVoiceWrapper.duraionFormatter, durationView, duration);
				// 到达最长时长时自动结束本次录音
				if(duration >= MAX_DURATION)
					finishRecording();
			}

			@Override
			protected void volumnCaptured(int amplitude)
			{
				if(volumnView != null)
					SendVoiceWrapper.refreshVolumnAnimationToUI(volumnView, amplitude);
			}
		};
	}

	/** 关闭录音界面 */
	public abstract void close();

	/** 在录音界面中查找控件 */
	protected abstract View findView(int viewId);

	/** 录好了一段有效的语音（参数为语音目录中的文件名，即 SendVoiceHelper.processVoiceUpload 所要的） */
	protected abstract void onRecordComplete(String fullFileName);

	/**
	 * 每次显示录音界面时调用：界面复位并绑定按钮事件。
	 */
	public void prepare()
	{
		durationView = (TextView)findView(R.id.main_more_profile_pvoice_recording_popup_durationView);
		volumnView = (ImageView)findView(R.id.main_more_profile_pvoice_recording_popup_volumnView);
		hintView = (TextView)findView(R.id.main_more_profile_pvoice_recording_popup_hintView);
		View recordBtn = findView(R.id.main_more_profile_pvoice_recording_popup_recordBtn);
		View cancelBtn = findView(R.id.main_more_profile_pvoice_recording_popup_cancelBtn);

		durationView.setText(SendVoiceWrapper.duraionFormatter.format(0L));
		volumnView.setImageResource(R.drawable.record_animate_01);
		hintView.setText(R.string.main_more_profile_pvoice_recording_hold);

		// ACTION_DOWN returns true so this view goes on receiving the UP or CANCEL of the same
		// gesture. CANCEL is handled like UP, so a gesture taken over by a parent still ends the
		// recording. Other actions, such as moves, return false.
		recordBtn.setOnTouchListener((v, event) -> {
			switch(event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					startRecording();
					return true;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					finishRecording();
					return true;
			}
			return false;
		});
		// Cancel discards whatever is being recorded before the popup closes, so no partial file
		// is left behind.
		cancelBtn.setOnClickListener(v -> {
			stop(true);
			close();
		});
	}

	private void startRecording()
	{
		try
		{
			// The timestamp gives each take its own file name. Because of that, a short take
			// deleted below never collides with the next one.
			String path = SendVoiceHelper.getSendVoiceSavedDirHasSlash(activity)
					+ SendVoiceHelper.constructVoiceFileName("temp_pvoice_" + System.currentTimeMillis());
			// The duration is reset before start so the MIN_DURATION and MAX_DURATION checks
			// measure only this take.
			recorder.resetDuration();
			recorder.start(path);
			// The hint changes to "release" only after start() succeeds. When start throws, the
			// hint stays on "hold" and only a warning toast is shown.
			hintView.setText(R.string.main_more_profile_pvoice_recording_release);
		}
		catch (Exception e)
		{
			AppLog.logError(TAG, "开启录音失败：" + e.getMessage());
			WidgetUtils.showToast(activity, activity.getString(R.string.chat_sendvoice_startup_recorder_faild), WidgetUtils.ToastType.WARN);
		}
	}

	/** 松开按钮（或到达最长时长）：结束录音，有效时关闭界面并回调 */
	private void finishRecording()
	{
		// This guard makes repeated calls harmless, e.g. the automatic stop at the limit followed
		// by the user lifting their finger.
		if(!recorder.isRecording())
			return;
		String path = recorder.stop();
		hintView.setText(R.string.main_more_profile_pvoice_recording_hold);
		// With no path there is no file to check, so only the hint is restored.
		if(path == null)
			return;
		// For example, a take of 800 ms is below 1000: its file is deleted, a toast warns, and the
		// popup stays open for another try.
		if(recorder.getDuration() < MIN_DURATION)
		{
			new File(path).delete();
			WidgetUtils.showToast(activity, activity.getString(R.string.main_more_profile_pvoice_recording_too_short), WidgetUtils.ToastType.WARN);
			return;
		}
		// The popup closes before the callback. The callback receives only the file's name, not
		// its directory.
		close();
		onRecordComplete(new File(path).getName());
	}

	/**
	 * 停止正在进行的录音（没有在录音时什么都不做）。
	 *
	 * @param deleteFile true表示丢弃已录的文件
	 */
	public void stop(boolean deleteFile)
	{
		// Failures from stop() are only logged, so the cancel handler still reaches close().
		if(!recorder.isRecording())
			return;
		try
		{
			String path = recorder.stop();
			if(deleteFile && path != null)
				new File(path).delete();
		}
		catch (Exception e)
		{
			AppLog.logError(TAG, "停止录音失败：" + e.getMessage());
		}
	}
}
