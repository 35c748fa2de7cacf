/*
 * Runs one voice-message recording session for a chat. It opens the recorder on a background task,
 * shows the live duration, a volume image and a sweeping light animation, and enforces a maximum
 * duration. On send it stops the recorder and sends the file; on cancel it stops the recorder and
 * deletes the file. Subclasses supply view lookup (findViewById) and the way the host UI closes
 * (closeUI). start() and stopImpl() share startTask and delayedHandler, so a stop can cancel a
 * pending start and its timer. Old temp recordings are swept on a background thread when a wrapper
 * is built.
 */
package com.renvovan.rainbowchat.logic.chat_root.sendvoice;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsatec.android.DelayTimer;
import com.selsatec.android.VoiceRecorder;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.dialog.AlertDialogBuilder;
import com.renvovan.rainbowchat.R;

import app.util.AppLog;
import app.util.SoundPlayer;
import files.FileUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public abstract class SendMsgVoiceWrapper
{
	// TAG
	private static final String TAG = SendMsgVoiceWrapper.class.getSimpleName();
	// 录音时的实时时间显示formatter
	public static final SimpleDateFormat duraionFormatter = new SimpleDateFormat("mm:ss");
	/**
	 * UTC keeps the formatter from adding the device time-zone offset, so a millisecond count
	 * prints as elapsed time; e.g. 65000 gives 01:05.
	 */
	static
	{
		duraionFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	private Activity parentActivity = null;
	private String friendUid = null;
	private String usedFor = "";

	private ViewGroup layoutOfRecording = null;// 录音中的UI父布局容器
	private Animation animLightEfect = null;// 名单式效果动画
	private ImageView viewVolumn = null;// 录音音量动画
	private ImageView viewLightEfect = null;// 录音中的白色扫光动画显示实例
	private TextView viewDuration = null;// 录音时长
	private View layoutSend = null;// 发送按钮
	private Button btnCancel = null;// 取消的button 

	// 语音录制封装类
	private VoiceRecorder voiceRecorderWrapper = null;
	// 最大录音时长延时器（毫秒为单位）
	private DelayTimer delayedHandler = null;
	// 尚未完成的开启录音异步任务
	private AsyncTask<Object, Boolean, Boolean> startTask = null;

	// 首次进入页面时的初始化方法
	public SendMsgVoiceWrapper(Activity parent, String friendUid, String usedFor)
	{
		// The recorder and view setup below need parentActivity set first. initViews must run
		// before initListeners because the listeners attach to layoutSend and btnCancel. The sweep
		// removes temp_ files older than 1000*60*60 = 3,600,000 ms, one hour.
		this.parentActivity = parent;
		this.friendUid = friendUid;
		this.usedFor = usedFor;

		// 初始化声音录制封装类
		initVoiceRecorderWrapper();
		// 初始化UI句柄
		initViews();
		// 各种需要的监听器事件
		initListeners();
		// 清理之前存留在SD卡上的语音文件
		tryClearOldFilesAsync(parent, 1000 * 60 * 60L, "temp_");
	}


	/**
	 * 取消当前录音过程.
	 *
	 * @param cleanOldFile 是否要删除已录制好 的声音文件
	 */
	final void cancelRecording(boolean cleanOldFile)
	{
		// ** 停止录音并删除声音文件
		if(cleanOldFile)
		{
			// With false nothing is stopped here; the max-duration dialog calls it that way after
			// it has already stopped the recorder with stop(false).
			stop(true);
		}

		closeUI();
	}

	/**
	 * 录音时实时的刷新秒时间.
	 */
	public static void refreshDurationToUI(final SimpleDateFormat duraionFormatter, final TextView viewDuration, final long millis)
	{
		// Called from the recorder's duration callback, from start() to show the reset value, and
		// from stop() with 0, which shows 00:00.
		viewDuration.setText(duraionFormatter.format(millis));
	}

	/**
	 * 根据录音时声音大小刷新话筒图标移动动画.
	 * 
	 * @param viewVolumn 实现显示声音动画的 ImageView，主要用于录音时动态改变麦克风图标
	 * @param volumnDB 声音大小(分贝)，简单了就是录音时通过麦克风转换到手机里所声音多少
	 */
	public static void refreshVolumnAnimationToUI(ImageView viewVolumn, double volumnDB)
	{
		// The bands are open intervals, so a value exactly on a bound such as 200.0 or 400 matches
		// no branch and leaves the current image unchanged; e.g. 300 selects record_animate_02,
		// and anything above 28000 selects record_animate_14.
		int resId = -1;// 要显示哪张声音图片

		if (volumnDB < 200.0)
		{
			resId = R.drawable.record_animate_01;
		}
		else if (volumnDB > 200.0 && volumnDB < 400)
		{
			resId = R.drawable.record_animate_02;
		}
		else if (volumnDB > 400.0 && volumnDB < 800)
		{
			resId = R.drawable.record_animate_03;
		}
		else if (volumnDB > 800.0 && volumnDB < 1600)
		{
			resId = R.drawable.record_animate_04;
		}
		else if (volumnDB > 1600.0 && volumnDB < 3200)
		{
			resId = R.drawable.record_animate_05;
		}
		else if (volumnDB > 3200.0 && volumnDB < 5000)
		{
			resId = R.drawable.record_animate_06;
		}
		else if (volumnDB > 5000.0 && volumnDB < 7000)
		{
			resId = R.drawable.record_animate_07;
		}
		else if (volumnDB > 7000.0 && volumnDB < 10000.0)
		{
			resId = R.drawable.record_animate_08;
		}
		else if (volumnDB > 10000.0 && volumnDB < 14000.0)
		{
			resId = R.drawable.record_animate_09;
		}
		else if (volumnDB > 14000.0 && volumnDB < 17000.0)
		{
			resId = R.drawable.record_animate_10;
		}
		else if (volumnDB > 17000.0 && volumnDB < 20000.0)
		{
			resId = R.drawable.record_animate_11;
		}
		else if (volumnDB > 20000.0 && volumnDB < 24000.0)
		{
			resId = R.drawable.record_animate_12;
		}
		else if (volumnDB > 24000.0 && volumnDB < 28000.0)
		{
			resId = R.drawable.record_animate_13;
		}
		else if (volumnDB > 28000.0)
		{
			resId = R.drawable.record_animate_14;
		}

		if(resId != -1)
			viewVolumn.setImageResource(resId);
	}


	/** 发送语音消息 */
	private void sendVoiceImpl(String path)
	{
		// A null path shows a warning toast instead of sending; stop returns null when the
		// recorder was not recording or failed to stop.
		if(path != null)
		{
			// 构建发送语音并显示到UI的Processor
			new SendVoiceProcessor(parentActivity
					, usedFor
					, friendUid
					, path
					, voiceRecorderWrapper.getDuration()).doSend();
		}
		else
		{
			WidgetUtils.showToast(this.parentActivity, this.parentActivity.getString(R.string.chat_sendvoice_voice_file_invalid), WidgetUtils.ToastType.WARN);
		}
	}
	/** 显示或隐藏录音UI */
	private void showRecordingUI(boolean show)
	{
		// Showing starts the rotating light and reveals the recording frame; hiding clears the
		// animation so it stops when the frame goes.
		if(show)
		{
			// 开始名单式效果动画
			viewLightEfect.startAnimation(animLightEfect);
			// 开始播放
			animLightEfect.setInterpolator(new LinearInterpolator());
			// 显示出来
			layoutOfRecording.setVisibility(View.VISIBLE);
		}
		else
		{
			layoutOfRecording.setVisibility(View.GONE);

			viewLightEfect.clearAnimation();
			animLightEfect.setInterpolator(null);
		}
	}
	/** 拾起最大时长延时器 */
	private void startupMaxTimeDelayer()
	{
		// 停止"定时"器
		stopMaxTimeDelayer();
		// Any previous timer is stopped first, so this field holds at most one max-duration timer;
		// 60000 is the limit passed to DelayTimer, one minute in the field's milliseconds.
		delayedHandler = new DelayTimer(60000) {
			@Override
			protected void fireRun()
			{
				// 停止录音并将停止后的文件temp路径返过来
				final String tempVoicePath = SendMsgVoiceWrapper.this.stop(false);

				// When the limit is reached, recording stops but the file is kept, and the user
				// chooses whether to send it or drop it.
				new AlertDialogBuilder(parentActivity).setTitle(R.string.general_prompt).
						setMessage(parentActivity.getString(R.string.chat_playvoice_send_for_at_max_hint))
						.setPositiveButton(R.string.chat_playvoice_send_for_at_max, new DialogInterface.OnClickListener()
						{
							// The recorder is already stopped, so only closing the UI and sending
							// remain, in the same order as sendVoice().
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// 先隐藏掉录音式的对话框
								closeUI();
								// 发送之前录制好的语音
								sendVoiceImpl(tempVoicePath);
							}
						})
						.setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener()
						{
							// cancelRecording(false) closes the UI again but does not delete the
							// file that stop(false) kept above.
							public void onClick(DialogInterface dialog, int whichButton)
							{
								// 先隐藏掉录音式的对话框
								closeUI();
								// 取消本次发送消消即可
								cancelRecording(false);
							}
						}).show();
			}
		};
	}
	/**
	 * 停止录音<b>（把之前启动的录音资源释放掉）</b>.
	 *
	 * @param cleanOldFile true表示把已录制好 的声音文件删除
	 */
	private String stopImpl(boolean cleanOldFile)
	{
		// The timer and any pending start task are cleared before the recorder, so a start that
		// finishes later cannot undo this stop unnoticed.
		stopMaxTimeDelayer();
		if(startTask != null)
		{
			// cancel(false) does not interrupt doInBackground; clearing startTask is what lets the
			// task's onCancelled detect the stop and undo a recorder that started afterwards.
			startTask.cancel(false);
			startTask = null;
		}

		String path = null;// 完成录音后的文件路径（就是那个录音产生的临时文件的完整路径）
		// Returns null and touches no file when the recorder reports it is not recording.
		if(voiceRecorderWrapper.isRecording())
		{
			try
			{
				path = voiceRecorderWrapper.stop();
				// The path is returned even after the file is deleted, and a failed deletion is
				// only logged.
				if(cleanOldFile)
				{
					try
					{
						// 删除临时文件
						FileUtil.deleteFile(path);
					}
					catch(Exception e)
					{
						AppLog.logDebug(TAG, e.getMessage());
					}
				}
				return path;
			}
			catch (Exception e)
			{
				// A failing recorder stop is logged and the method falls through to return null.
				AppLog.logDebug(TAG+"", "停止录音时出错了："+e.getMessage()+"("+path+")");
			}
		}

		return null;
	}
	/** 停止录音延时器 */
	private void stopMaxTimeDelayer()
	{
		if(delayedHandler != null)
		{
			delayedHandler.stop();
			delayedHandler = null;
		}
	}

	/**
	 * Deletes each entry matching the prefix once now minus its lastModified reaches the limit;
	 * e.g. with 3,600,000 ms, a file last written 90 minutes ago (5,400,000 ms) is deleted and one
	 * written 30 minutes ago is kept. Any exception is logged and not rethrown.
	 */
	public static void tryClearOldFiles(final Context context, final long MAX_TIME_FOR_OLD_VOICE_FILE, final String prefix)
	{
		try
		{
			File baseDir = new File(SendVoiceHelper.getSendVoiceSavedDir(context));
			if(baseDir.exists())
			{
				File[] oldfiles = baseDir.listFiles(new TempVoiceFilter(prefix));
				// listFiles returns null when the directory cannot be listed; that case is skipped
				// like an empty result.
				if(oldfiles != null && oldfiles.length > 0)
				{
					for(File oldFile : oldfiles)
					{
						if(oldFile.isFile())
						{
							if(oldFile.exists())
							{
								long diff = System.currentTimeMillis() - oldFile.lastModified();
								if(diff >= MAX_TIME_FOR_OLD_VOICE_FILE)
								{
									// 删除之
									AppLog.logVerbose(TAG, "文件"+oldFile.getAbsolutePath()+"距今已"+diff+"毫秒(超过了最大生存期"+MAX_TIME_FOR_OLD_VOICE_FILE+")了，即将被删除！");
									oldFile.delete();
								}
								// 没有失效就忽略之
								else
								{
									AppLog.logVerbose(TAG, "文件"+oldFile.getAbsolutePath()+"距今只有"+diff+"毫秒(没有超过最大生存期"+MAX_TIME_FOR_OLD_VOICE_FILE+")，无需被删除.");
								}
							}
							// 文件不存在就直接忽略
						}
						// 不是文件，则忽略之
					}
				}
				// 该目录下没有就文件忽略之
			}
			// 该目录不存在忽略之
		}
		catch (Exception e)
		{
			AppLog.logVerbose(TAG, "清理目录"+SendVoiceHelper.getSendVoiceSavedDir(context)+"下的临时语音文件时出错了，"+e.getMessage());
		}
	}

	/** 用异步方式清除老的语音文件 */
	public static void tryClearOldFilesAsync(final Context context, final long MAX_TIME_FOR_OLD_VOICE_FILE, final String prefix)
	{
		// Runs the sweep once on an AsyncTask worker thread and returns at once; nothing is
		// reported back to the caller.
		new AsyncTask<Object, Object, Object>()
		{
			@Override
			protected Object doInBackground(Object... params)
			{
				tryClearOldFiles(context, MAX_TIME_FOR_OLD_VOICE_FILE, prefix);
				return null;
			}

		}.execute();
	}

	/**
	 * Accepts only names that start with the prefix; a null name is rejected.
	 */
	public static class TempVoiceFilter implements FilenameFilter
	{
		private String prefix = null;

		public TempVoiceFilter(String prefix)
		{
			this.prefix = prefix;
		}

		public boolean isTemp(String filename)
		{
			return filename != null && filename.startsWith(prefix);
		}

		@Override
		public boolean accept(File dir, String filename)
		{
			return isTemp(filename);
		}
	}


	/** 发送按钮点击事件 */
	public void sendVoice()
	{
		// 停止录音（后文件路径存在path里）
		String path = stop(false);

		// 此句必须放在stop()之后，以保证所有停止录音的相关资源都被正确的释放了
		closeUI();

		// 完成了开始事件送语音消息
		sendVoiceImpl(path);
	}

	/**
	 * 访问Activity的findViewById.
	 */
	protected abstract View findViewById(int id);

	/** 初始化各种监听器 */
	protected void initListeners()
	{
		// 发送
		layoutSend.setOnClickListener(new ClickSendListener(this));

		// 取消的button
		btnCancel.setOnClickListener(new ClickCancelListener(this));
	}

	/**
	 * 初始化各种UI句柄.
	 */
	protected void initViews()
	{
		// 录音式的临时对话框各个参数
		layoutOfRecording = (ViewGroup) findViewById(R.id.chatting_list_view_record_frame_llRecording);
		// 名单式动画参数
		animLightEfect = AnimationUtils.loadAnimation(this.parentActivity, R.anim.chatting_list_view_voice_recording_light_rotate);

		// 录音时的发送按钮
		layoutSend = findViewById(R.id.chatting_list_view_record_frame_llSend);// 发送按钮
		// 启动声音图标
		viewVolumn = (ImageView) findViewById(R.id.chatting_list_view_record_frame_viewVolumn);
		// 名单式白色高光
		viewLightEfect = (ImageView) findViewById(R.id.chatting_list_view_record_frame_viewLightEfect);
		// 时长显示UI
		viewDuration = (TextView) findViewById(R.id.chatting_list_view_record_frame_viewDuration);
		// 取消按钮UI
		btnCancel = (Button) findViewById(R.id.chatting_list_view_record_frame_btnCalcel);
	}

	/**
	 * 初始化声音录制封装类.
	 */
	protected void initVoiceRecorderWrapper()
	{
		// Overrides the recorder's duration and volume callbacks to update the label and the
		// microphone image. They read viewDuration and viewVolumn, which initViews assigns right
		// after this in the constructor.
		voiceRecorderWrapper = new VoiceRecorder(this.parentActivity) {

			@Override
			protected void durationChanged(long millis)
			{
				// 显示时长
				SendMsgVoiceWrapper.refreshDurationToUI(SendMsgVoiceWrapper.duraionFormatter, viewDuration, millis);
			}

			@Override
			protected void volumnCaptured(int volumn)
			{
				// 显示声音大小动画
				SendMsgVoiceWrapper.refreshVolumnAnimationToUI(viewVolumn, volumn);
			}
		};
	}



	/**
	 * Called by cancelRecording, sendVoice and the max-duration and start-failure dialogs to close
	 * the host UI.
	 */
	public abstract void closeUI();

	/**
	 * 开始录音.
	 */
	public void start()
	{
		// onPreExecute runs on the UI thread before the background start, so the UI, sound and
		// max-duration timer begin at once while the recorder opens in doInBackground.
		new AsyncTask<Object, Boolean, Boolean>()
		{
			/**
			 * 此方法会在后台任务执行前被调用。
			 */
			@Override
			protected void onPreExecute()
			{
				// 首先主要调用一下，以保证条音录制资源（前面如果有打开，这里一定会先释放）
				stopImpl(false);
				// Set only after stopImpl(false), because stopImpl cancels and clears whatever
				// startTask holds; setting it earlier would cancel this very task.
				startTask = this;

				// 将之前录制的时长恢复到0
				voiceRecorderWrapper.resetDuration();
				// 录音时长显示归0
				SendMsgVoiceWrapper.refreshDurationToUI(SendMsgVoiceWrapper.duraionFormatter, viewDuration, voiceRecorderWrapper.getDuration());

				showRecordingUI(true);// 显示录音式UI

				// 播放录音提示音
				SoundPlayer.playRecordingSound(parentActivity);

				// 开始最大录音时长设置
				startupMaxTimeDelayer();
			}

			/**
			 * 将在onPreExecute 方法执行后马上执行。
			 */
			@Override
			protected Boolean doInBackground(Object... params)
			{
				// The name is temp_ plus the current time in milliseconds, so each start gets a
				// new file. Any exception, including one from the recorder, makes the task return
				// false.
				try
				{
					// 根据并生成临时文件名
					final String path = SendVoiceHelper.getSendVoiceSavedDirHasSlash(parentActivity)
							+ SendVoiceHelper.constructVoiceFileName("temp_"+String.valueOf(System.currentTimeMillis()));

					// 开始录音
					voiceRecorderWrapper.start(path);

					// 成功
					return true;
				}
				catch (Exception e)
				{
					AppLog.logDebug(TAG, "开启录音时出错了："+e.getMessage());
				}

				// 失败
				return false;
			}

			// Runs instead of onPostExecute after a cancel. If the recorder opened but startTask
			// is null, a stop came while it was still opening, so the recorder is stopped and its
			// file deleted.
			@Override
			protected void onCancelled(Boolean result)
			{
				// 录音已在取消后才开启时，将其停止并删除临时文件
				if(result != null && result.booleanValue() && startTask == null)
					stopImpl(true);
			}

			/**
			 * 当后台操作结束时，此方法将会被调用。
			 * 计算结果将做为参数传递到此方法中，直接将结果显示到UI组件上。
			 */
			@Override
			protected void onPostExecute(Boolean result)
			{
				// Only a false result is handled; true leaves recording running until send, cancel
				// or the timer stops it.
				if(result != null && !result.booleanValue())// 录音过程中出错了
				{
					// 停止"定时"器
					stopMaxTimeDelayer();
					// 隐藏录音UI
					showRecordingUI(false);

					new AlertDialogBuilder(parentActivity).setTitle(R.string.general_prompt).
						setMessage(parentActivity.getString(R.string.chat_sendvoice_startup_recorder_faild))
						.setPositiveButton(R.string.general_yes, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// stop(true) releases anything still recording and deletes its
								// file, then closeUI closes the host.
								stop(true);
								closeUI();
							}
						}).show();
				}
			}

		}.execute();
	}
	/**
	 * 停止录音.
	 *
	 * @param cleanOldFile 是否要删除已录制好 的声音文件
	 * @return 录音文件的完整路径
	 */
	public String stop(boolean cleanOldFile)
	{
		// 停止录音动作
		final String path = stopImpl(cleanOldFile);

		// 隐藏录音UI
		showRecordingUI(false);
		// 录音时长显示归0
		refreshDurationToUI(duraionFormatter, viewDuration, 0);

		// The UI is hidden and the label reset even when stopImpl returned null.
		return path;
	}
}
