/*
 * Shows a bottom popup that starts recording a voice message as soon as it is created, then sends
 * or discards the file depending on what the wave control reports about the gesture. onCreate
 * wires the wave callbacks, clears hour-old temp recordings in the background and calls
 * startRecording, whose AsyncTask starts the recorder off the UI thread. Finishing goes through
 * stopRecordingAndReset, which stops the recorder through stopRecorderAndGetPath. The resulting
 * path is then handed to SendVoiceProcessor or dropped. The recording flag and the single
 * maxDurationTimer are shared state, and each close goes through dismiss, which stops and deletes
 * any recording still running.
 */
package com.renvovan.rainbowchat.widgt;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.selsatec.android.DelayTimer;
import com.selsatec.android.VoiceRecorder;
import com.selsatec.android.widget.WidgetUtils;
import android.app.AlertDialog;
import com.lxj.xpopup.core.BottomPopupView;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_root.sendvoice.SendVoiceHelper;
import com.renvovan.rainbowchat.logic.chat_root.sendvoice.SendVoiceProcessor;
import com.renvovan.rainbowchat.logic.chat_root.sendvoice.SendVoiceWrapper;

import app.util.AppLog;

import files.FileUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * 发送录音语音的弹出操作面板的View。
 */
public class SendChatVoicePopup extends BottomPopupView
{
	private static final String TAG = SendChatVoicePopup.class.getSimpleName();

	private TextView timeView;
	private VoiceRecorder voiceRecorder;
	/**
	 * Set true by startRecording and false by finishRecording; sendRecordedVoice sends only while
	 * it is true, so a release that follows a left-edge cancel does nothing.
	 */
	private boolean recording;
	/** 由音波控件的滑动回调设置 */
	private boolean inDeleteZone;
	private Activity activity;

	public WaveView waveView;
	private DelayTimer maxDurationTimer;
	private String senderId;
	private String receiverId;
	
	/** 按由日期格式转成：分:秒 的朴素格式化器 */
	public static final SimpleDateFormat minuteSecondFormat = new SimpleDateFormat("mm:ss");
	static
	{
		// UTC keeps the epoch at 00:00, so a duration is shown without the device's time zone
		// offset added to it.
		minuteSecondFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	private TextView slideDeleteHint;

	/**
	 * context builds the popup; activity is used for dialogs, the recorder and file paths.
	 */
	public SendChatVoicePopup(Context context, Activity activity, String receiverId, String senderId)
	{
		super(context);
		this.activity = activity;
		this.receiverId = receiverId;
		this.senderId = senderId;
	}

	/**
	 * Called for the left-edge cancel with deleted true and from the timeout dialog's cancel
	 * button with deleted false; in both cases the popup then closes.
	 */
	private void finishRecording(boolean deleted)
	{
		recording = false;

		// 放开以后，停止录音
		if (deleted)
			stopRecordingAndReset(true);

		closePopup();
	}

	private void closePopup()
	{
		SendChatVoicePopup.this.dismiss();
	}

	/**
	 * format time to mm:ss
	 */
	public static void showDuration(SimpleDateFormat format, TextView timeView, long duration)
	{
		// duration is in milliseconds and is formatted as a date value by the given format.
		timeView.setText(format.format(duration));
	}

	/**
	 * 发送已录制好的语音文件
	 * 
	 * @param voiceFilePath
	 *            完整的语音文件全路径文件
	 */
	private void sendRecordedFile(String voiceFilePath)
	{
		// A null path means stopping found nothing recording or the stop failed, so the user gets
		// a warning toast instead of a send.
		if (voiceFilePath != null)
		{
			// The duration is read from the recorder at send time, after it has been stopped.
			SendVoiceProcessor contextParameter = new SendVoiceProcessor(activity, this.senderId, this.receiverId, voiceFilePath, voiceRecorder.getDuration());
			contextParameter.doSend();
		}
		else
			WidgetUtils.showToast(activity, activity.getString(R.string.chat_sendvoice_voice_file_invalid), WidgetUtils.ToastType.WARN);
	}

	private void updateWaveAnimation(boolean startOrStop)
	{
		if (startOrStop)
		{
			waveView.start();
		}
		else
		{
			waveView.stop();
		}
	}

	/** 创建语音录制的最长时间倒计时器 */
	private void startMaxDurationTimer()
	{
		// Any previous timer is cancelled first, so maxDurationTimer only ever holds one
		// countdown.
		cancelMaxDurationTimer();

		// 60 * 1000 is 60000 ms, the one-minute limit for a single recording.
		maxDurationTimer = new DelayTimer(60 * 1000)
		{
			@Override
			protected void fireRun()
			{
				// Stops the recorder but keeps the file, so the dialog's send button can still
				// send it.
				String voiceFilePath = stopRecordingAndReset(false);

				// 提示用户消息并处理
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(R.string.general_prompt)
						.setMessage(activity.getString(R.string.chat_playvoice_send_for_at_max_hint))
						.setPositiveButton(R.string.chat_playvoice_send_for_at_max, new android.content.DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								closePopup();
								sendRecordedFile(voiceFilePath);
							}
						})
						.setNegativeButton(R.string.general_cancel, new android.content.DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								closePopup();
								finishRecording(false);
							}
						})
						.show();
			}
		};
	}

	/**
	 * 停止录制。
	 * 
	 * @param deleteRecordedFile
	 *            是否同时删除已录制的（全路径）语音文件
	 * @return 返回已录制的（全路径）语音文件
	 */
	private String stopRecorderAndGetPath(boolean deleteRecordedFile)
	{
		// cancel timer 如果还有的话
		cancelMaxDurationTimer();

		// if recording then stop & reset
		String voiceFileForSend = null;
		// When the recorder is idle this returns null, so a second call after a stop only cancels
		// the timer.
		if (voiceRecorder.isRecording())
		{
			try
			{
				voiceFileForSend = voiceRecorder.stop();// 停止录制
			}
			catch (Exception e)
			{
				AppLog.logDebug(TAG, "停止录音时出错了：" + e.getMessage() + "(" + voiceFileForSend + ")");
				// If stopping throws, the method returns null at once and skips the file step, so
				// callers treat it the same as no recording.
				return null;
			}

			// When deletion is asked for, the path goes to FileUtil.scanFile; a failure there is
			// only logged and the path is still returned.
			if (deleteRecordedFile)
			{
				try
				{
					// 把卡上的语音文件也删除
					FileUtil.scanFile(voiceFileForSend);
				}
				catch (Exception e)
				{
					AppLog.logDebug(TAG, e.getMessage());
				}
			}
		}

		return voiceFileForSend;
	}

	private void cancelMaxDurationTimer()
	{
		// cancel timer 如果还有的话
		if (maxDurationTimer != null)
		{
			maxDurationTimer.stop();
			// Clearing the field makes later calls do nothing until a new timer is created.
			maxDurationTimer = null;
		}
	}

	/**
	 * 清理过期的临时语音文件。
	 * 
	 * @param context
	 *            上下文对象
	 * @param fileLiveTimeForMill
	 *            临时语音文件最大生存时间，超过这个生存期即被删除（单位：毫秒）
	 * @param tempPrefix
	 *            需要手动清理的语音文件名开头字符串（必须一致）
	 */
	public static void cleanExpiredTempVoices(Context context, long fileLiveTimeForMill, final String tempPrefix)
	{
		try
		{
			File voiceDir = new File(SendVoiceHelper.getSendVoiceSavedDir(context));

			if (voiceDir.exists())
			{
				// listFiles returns null when the path cannot be listed as a directory, which the
				// next check covers.
				File[] tempFiles = voiceDir.listFiles(new SendVoiceWrapper.TempVoiceFilter(tempPrefix));// 得到所有带指定前缀的语音文件

				// 临时语音文件不为空，则开始“过期文件”的检测逻辑
				if (tempFiles != null && tempFiles.length > 0)
				{
					for (File tempFile : tempFiles)
					{
						// 这里其实不加文件存在判断也不会有问题的，就是保险点
						if (tempFile.isFile() && tempFile.exists())
						{
							long now = System.currentTimeMillis();
							// Age is measured from the last modification. With the one-hour limit
							// of 3600000 ms, a file modified 3700000 ms ago is deleted and one
							// modified 1000 ms ago is kept; an age exactly at the limit is also
							// deleted.
							long tempFileLiveTimeForMill = (now - tempFile.lastModified());

							// 文件创建到现在已经经历时长超过最大生存时长，则删除它
							if (tempFileLiveTimeForMill >= fileLiveTimeForMill)
							{
								AppLog.logVerbose(TAG, "文件" + tempFile.getAbsolutePath() + "距今已" + tempFileLiveTimeForMill + "毫秒" +
										"(超过了最大生存期" + fileLiveTimeForMill + ")了，即将被删除！");
								tempFile.delete();
							}
							// 存活时间未达到最大允许存活期，则不需要删除该文件
							else
							{
								AppLog.logVerbose(TAG, "文件" + tempFile.getAbsolutePath() + "距今只有" + tempFileLiveTimeForMill + "毫秒" +
										"(没有超过最大生存期" + fileLiveTimeForMill + ")，无需被删除.");

							}

						}
					}
				}
			}

		}
		catch (Exception e)
		{
			// An exception ends the whole pass, so files after the failing one wait for the next
			// call.
			AppLog.logVerbose(TAG, "清理目录" + SendVoiceHelper.getSendVoiceSavedDir(context) + "下的临时语音文件时出错了，" + e.getMessage());
		}
	}

	/**
	 * 开启清理过期的临时语音文件异步Task。
	 * 
	 * @param context
	 *            上下文对象
	 * @param fileLiveTimeForMillEx
	 *            临时语音文件最大生存时间，超过这个生存期即被删除（单位：毫秒）
	 * @param tempPrefix
	 *            需要手动清理的语音文件名开头字符串（必须一致）
	 */
	public static void cleanTempVoicesAsync(final Context context, final long fileLiveTimeForMillEx, final String tempPrefix)
	{
		// Runs the cleanup on an AsyncTask worker thread and returns no result, so the caller
		// never waits on file I/O.
		AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>()
		{
			@Override
			protected Object doInBackground(Object... params)
			{
				cleanExpiredTempVoices(context, fileLiveTimeForMillEx, tempPrefix);
				return null;
			}
		};
		task.execute();
	}

	@Override
	protected int getImplLayoutId()
	{
		return R.layout.chat_send_voice_layout;
	}

	@Override
	protected void onCreate()
	{
		super.onCreate();

		waveView = findViewById(R.id.wv);
		timeView = findViewById(R.id.tv_time);

		slideDeleteHint = findViewById(R.id.tv_left_slide_del);

		// The recorder must exist before startRecording runs, because the task's onPreExecute uses
		// it immediately.
		initRecorder();

		waveView.setLongClickable(true);
		waveView.setOnlListener(new WaveView.OnWaveListener()
		{
			@Override
			public void onMoving()
			{
				inDeleteZone = true;
			}

			@Override
			public void onPressed()
			{
				inDeleteZone = false;
			}

			@Override
			public void onNearLeftEdge()
			{
				// Reaching the left edge cancels: the recording is stopped, its file is passed on
				// for removal, and the popup closes.
				finishRecording(true);
			}

			@Override
			public void onReleased()
			{
				// Sends only if the recording flag is still set.
				sendRecordedVoice();
			}
		});

		// 清理存在超过1小时的临时语音文件
		cleanTempVoicesAsync(activity, 1 * 60 * 60 * 1000, "temp_");

		// Recording begins as soon as the popup is built, without a separate button press.
		startRecording();
	}


	protected  void initRecorder(){
		voiceRecorder = new VoiceRecorder(activity)
		{
			@Override
			protected void volumnCaptured(int amplitude)
			{
			}

			@Override
			protected void durationChanged(long duration)
			{
				// Each duration update from the recorder refreshes the mm:ss label.
				showDuration(minuteSecondFormat, timeView, duration);
			}
		};
	}


	/**
	 * 结束录音并发送
	 */
	public void sendRecordedVoice()
	{
		// The recorder is stopped before the popup closes, so dismiss then finds it idle and
		// leaves the file in place for sending.
		if (recording)
		{
			String voiceFilePath = stopRecordingAndReset(false);
			closePopup();
			sendRecordedFile(voiceFilePath);
		}
	}

	/**
	 * onPreExecute runs on the UI thread and stops any leftover recording, zeroes the display and
	 * starts the one-minute timer. doInBackground builds the path and starts the recorder; a
	 * failure returns false, and onPostExecute shows the failure dialog.
	 */
	public void startRecording()
	{
		// Set before the task runs, so a release that arrives while the recorder is still starting
		// is treated as a send.
		this.recording = true;

		AsyncTask<Object, Boolean, Boolean> task = new AsyncTask<Object, Boolean, Boolean>()
		{

			@Override
			protected Boolean doInBackground(Object... arg0)
			{
				try
				{
					// 录制文件的全路径名
					final String voiceFilePath = SendVoiceHelper.getSendVoiceSavedDirHasSlash(activity) +
							SendVoiceHelper.constructVoiceFileName("temp_" + String.valueOf(System.currentTimeMillis()));
					
					// 开始录制
					voiceRecorder.start(voiceFilePath);

					return true;
				}
				catch (Exception e)
				{
					AppLog.logDebug(TAG, "开启录音时出错了：" + e.getMessage());
				}
				return false;
			}

			@Override
			protected void onPostExecute(Boolean result)
			{
				// Only an explicit false shows the dialog; a null result is ignored.
				if (result != null && !result)
				{
					// Cancelling the timer started in onPreExecute keeps the timeout dialog from
					// also appearing.
					cancelMaxDurationTimer();

					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setTitle(R.string.general_prompt)
							.setMessage(activity.getString(R.string.chat_sendvoice_startup_recorder_faild))
							.setPositiveButton(R.string.general_yes, new android.content.DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									stopRecordingAndReset(true);
									closePopup();
								}
							})
							.show();
				}
			}

			@Override
			protected void onPreExecute()
			{
				slideDeleteHint.setVisibility(View.VISIBLE);
				findViewById(R.id.iv_del).setVisibility(View.VISIBLE);
				findViewById(R.id.ll_time).setVisibility(View.VISIBLE);

				// 开始录音前先停掉可能仍在进行的录音
				stopRecorderAndGetPath(false);
				voiceRecorder.resetDuration();

				// 显示时间0
				showDuration(minuteSecondFormat, timeView, voiceRecorder.getDuration());

				// 创建语音录制的最长时间倒计时器
				startMaxDurationTimer();
			}
		};

		task.execute();
	}

	/**
	 * Returns the path from stopRecorderAndGetPath, or null if nothing was recording. In either
	 * case it stops the wave and resets the label to 00:00.
	 */
	public String stopRecordingAndReset(boolean withRecordFileAlsoRemove)
	{
		String voiceFilePath = stopRecorderAndGetPath(withRecordFileAlsoRemove);

		// 停止语音音波
		updateWaveAnimation(false);

		// 计时器设回0
		showDuration(minuteSecondFormat, timeView, 0);

		return voiceFilePath;
	}

	/**
	 * The wave animation is stopped on every dismiss, including each closePopup. A recording still
	 * running (back press or a tap outside) is stopped and its file deleted, with the timer.
	 */
	@Override
	public void dismiss()
	{
		super.dismiss();
		this.waveView.stop();
		// After a send has already stopped the recorder, isRecording is false, so this call leaves
		// the file alone.
		stopRecorderAndGetPath(true);
	}

}
