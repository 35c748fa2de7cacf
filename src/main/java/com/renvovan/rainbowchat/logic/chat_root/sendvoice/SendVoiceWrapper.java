/*
 * Drives one voice-message recording: a VoiceRecorder writes to a temporary file while an overlay
 * shows volume frames, elapsed time and a rotating light, and the finished file is handed to
 * SendVoiceProcessor. start() runs an AsyncTask whose UI-thread setup clears any earlier session,
 * registers itself in startTask and arms a 60-second DelayTimer, while the recorder itself starts
 * on the background thread. stop() and stopImpl() disarm the timer, cancel a pending start task,
 * stop the recorder and return its file path, which sendVoice(), the timer dialog or the cancel
 * button then sends or drops. Subclasses supply findViewById() and closeUI(), and the constructor
 * calls findViewById() before any subclass field initializer has run.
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
import com.renvovan.rainbowchat.ClickFilterHook;
import com.renvovan.rainbowchat.R;

import app.util.AppLog;
import app.util.SoundPlayer;
import files.FileUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * 录音逻辑的封装类。
 */
public abstract class SendVoiceWrapper
{
	/**
	 * Formats a duration in milliseconds as if it were a date since the epoch, e.g. 75000 gives
	 * "01:15"; minutes wrap after an hour because only mm is shown.
	 */
	public final static SimpleDateFormat duraionFormatter = new SimpleDateFormat("mm:ss");
	static
	{
		// UTC removes the device's time-zone offset, which would otherwise shift the minute value
		// for zones that are not a whole hour off UTC.
		duraionFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
	private static final String TAG = SendVoiceWrapper.class.getSimpleName();
	
	// 以下为构造参数（由用户指定）
	private Activity parentActivity = null;
	/**
	 * Passed unchanged to SendVoiceProcessor as the message target.
	 */
	private String friendUid = null;
	/** 本对象是被使用的场景的键值（即录制好的语音用在哪里了，这里将会是一个场景键值） */
	private String usedFor = "";
	
	/**
	 * Container shown while recording and hidden again by showRecordingUI(false).
	 */
	private ViewGroup layoutOfRecording = null;	 
	
	// 以下为录音界面的控件引用
	private Animation animLightEfect = null;
	private ImageView viewVolumn = null;
	private ImageView viewLightEfect = null;
	private TextView viewDuration = null;
	// 录制完成后，发送本次录制的语音
	private View layoutSend = null;
	// 录制完后，取消本次录音不发送了
	private Button btnCancel = null;
	 
	/**
	 * Created before the views are looked up; its callbacks read viewVolumn and viewDuration only
	 * when they fire, so this order is fine.
	 */
	private VoiceRecorder voiceRecorderWrapper = null;
	
	// 录音最大时长计时器
	private DelayTimer delayedHandler = null;
	// 尚未完成的开启录音异步任务
	private AsyncTask<Object, Boolean, Boolean> startTask = null;
	
	/**
	 * Steps run in a fixed order: initListeners() dereferences layoutSend and btnCancel, so it
	 * must follow initViews(), or it throws a NullPointerException. The cleanup age is
	 * 1*60*60*1000 = 3,600,000 ms.
	 */
	public SendVoiceWrapper(Activity parentActivity, String friendUid, String usedFor)
	{
		this.parentActivity = parentActivity;
		this.friendUid = friendUid;
		this.usedFor = usedFor;
		
		initVoiceRecorderWrapper();
		initViews();
		initListeners();
		
		// 删除1小时之前产生的声音临时文件
		tryClearOldFilesAsync(parentActivity, 1 * 60 * 60 * 1000, "temp_");
	}
	
	/**
	 * 录音临时文件过滤器。
	 */
	public static class TempVoiceFilter implements FilenameFilter
	{
		/**
		 * Must be non-null, since isTemp() calls startsWith on it.
		 */
		private String prefix = null;
		
		public TempVoiceFilter(String prefix)
		{
			this.prefix = prefix;
		}
		
		@Override
		public boolean accept(File dir, String filename)
		{
			return isTemp(filename);
		}
		
		public boolean isTemp(String filename)
		{
			// A null name is rejected, not thrown on; a match needs only the prefix, so
			// "temp_123.amr" passes for prefix "temp_".
			return filename != null && filename.startsWith(prefix);
		}
	}
	
	/**
	 * 删除指定前缀、且存在时间已超过给定时长的临时语音文件。
	 * 
	 * @param context
	 * @param MAX_TIME_FOR_OLD_VOICE_FILE 文件最大生存期（毫秒）
	 * @param prefix 临时文件名前缀
	 */
	public static void tryClearOldFiles(Context context, long MAX_TIME_FOR_OLD_VOICE_FILE, String prefix)
	{
		// Any exception, including from listing or deleting, is only logged, so cleanup never
		// reaches the caller.
		try
		{
			File dir = new File(SendVoiceHelper.getSendVoiceSavedDir(context));
			if(dir.exists())
			{
				// listFiles returns null if the path is not a readable directory, which the null
				// check covers.
				File[] files = dir.listFiles(new TempVoiceFilter(prefix));
				if(files != null && files.length > 0)
				{
					for(File f : files)
					{
						// isFile() skips subdirectories whose names happen to carry the prefix.
						if(f.isFile() && f.exists())
						{
							// Age comes from the last-modified time; with a limit of 3,600,000, a
							// file touched two hours ago has delta 7,200,000 and is deleted, while
							// a timestamp in the future gives a negative delta and keeps the file.
							long delta = System.currentTimeMillis() - f.lastModified();
							if(delta >= MAX_TIME_FOR_OLD_VOICE_FILE)
							{
								AppLog.logInfo(TAG, "\u6587\u4ef6" + f.getAbsolutePath() + "\u8ddd\u4eca\u5df2" + delta
										+ "\u6beb\u79d2(\u8d85\u8fc7\u4e86\u6700\u5927\u751f\u5b58\u671f" + MAX_TIME_FOR_OLD_VOICE_FILE
										+ ")\u4e86\uff0c\u5373\u5c06\u88ab\u5220\u9664\uff01");
								f.delete();
							}
							else
							{
								AppLog.logInfo(TAG, "\u6587\u4ef6" + f.getAbsolutePath() + "\u8ddd\u4eca\u53ea\u6709" + delta
										+ "\u6beb\u79d2(\u6ca1\u6709\u8d85\u8fc7\u6700\u5927\u751f\u5b58\u671f" + MAX_TIME_FOR_OLD_VOICE_FILE
										+ ")\uff0c\u65e0\u9700\u88ab\u5220\u9664.");
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			AppLog.logInfo(TAG, "\u6e05\u7406\u76ee\u5f55" + SendVoiceHelper.getSendVoiceSavedDir(context)
					+ "\u4e0b\u7684\u4e34\u65f6\u8bed\u97f3\u6587\u4ef6\u65f6\u51fa\u9519\u4e86\uff0c" + e.getMessage());
		}
	}
	
	/**
	 * 在后台线程中执行 {@link #tryClearOldFiles(Context, long, String)}。
	 */
	public static void tryClearOldFilesAsync(final Context parentActivity, final long MAX_TIME_FOR_OLD_VOICE_FILE, final String prefix)
	{
		// Runs the cleanup off the UI thread, so the constructor does not wait on disk I/O;
		// nothing is reported back.
		new AsyncTask<Object, Object, Object>()
		{
			@Override
			protected Object doInBackground(Object... params)
			{
				tryClearOldFiles(parentActivity, MAX_TIME_FOR_OLD_VOICE_FILE, prefix);
				return null;
			}
		}.execute();
	}
	
	/**
	 * 立即取消本次录音状态。
	 * 
	 * @param needStopRecord 是否需要停止本次录音（给false表示调用者确认已经停止了录音）
	 */
    final void cancelRecording(boolean needStopRecord)
	{
        // Passing true makes stop() end the recorder and run stopImpl's file check; the recording
        // UI is hidden either way, then the subclass closes its container.
        if(needStopRecord)
        {
        	// 告诉录音机停止录音
     	   stop(true);
        }
 		
     	// 关闭UI
 		closeUI();
 	}
    
    /**
     * 刷新录制时间UI显示。
     * 
     * @methodName refreshDurationToUI
     * @param sdf
     * @param viewDuration
     * @param duration
     */
	public static void refreshDurationToUI(SimpleDateFormat sdf, TextView viewDuration, long duration)
	{	
		// 本次播放时间UI显示
		viewDuration.setText(sdf.format(duration));
	}
    
	/**
	 * 刷新音量图标动画UI显示。
	 * 
	 * @param viewVolumn
	 * @param volumn
	 */
    public static void refreshVolumnAnimationToUI(ImageView viewVolumn, int volumn) 
    {   
        // 改变话筒状态
        double ratio = volumn;
        // Each frame covers an open range, e.g. 1000 falls in 800..1600 and shows frame 04, and
        // anything below 200, negatives included, shows frame 01. A value exactly on a bound, such
        // as 400 or 28000, matches no branch, so the previous frame stays.
        if (ratio < (double )200)
        	viewVolumn.setImageResource(R.drawable.record_animate_01);
        else if (ratio > (double )200 && ratio < (double )400)
        	viewVolumn.setImageResource(R.drawable.record_animate_02);
        else if (ratio > (double )400 && ratio <(double )800)
        	viewVolumn.setImageResource(R.drawable.record_animate_03);
        else if (ratio > (double )800 && ratio < (double )1600)
        	viewVolumn.setImageResource(R.drawable.record_animate_04);
        else if (ratio > (double )1600 && ratio < (double )3200)
        	viewVolumn.setImageResource(R.drawable.record_animate_05);
        else if (ratio > (double )3200 && ratio < (double )5000)
        	viewVolumn.setImageResource(R.drawable.record_animate_06);
        else if (ratio > (double )5000 && ratio < (double )7000)
        	viewVolumn.setImageResource(R.drawable.record_animate_07);
        else if (ratio > (double )7000 && ratio < (double )10000)
        	viewVolumn.setImageResource(R.drawable.record_animate_08);
        else if (ratio > (double )10000 && ratio < (double )14000)
        	viewVolumn.setImageResource(R.drawable.record_animate_09);
        else if (ratio > (double )14000 && ratio < (double )17000)
        	viewVolumn.setImageResource(R.drawable.record_animate_10);
        else if (ratio > (double )17000 && ratio < (double )20000)
        	viewVolumn.setImageResource(R.drawable.record_animate_11);
        else if (ratio > (double )20000 && ratio < (double )24000)
        	viewVolumn.setImageResource(R.drawable.record_animate_12);
        else if (ratio > (double )24000 && ratio < (double )28000)
        	viewVolumn.setImageResource(R.drawable.record_animate_13);
        else if (ratio > (double )28000)
        	viewVolumn.setImageResource(R.drawable.record_animate_14);
    } 
    
    /**
     * 发送录制好的语音文件。
     */
    private void sendVoiceImpl(String recordedVoiceFileFullPath)
    {
    	// A null path means stopImpl found no active recording or failed to stop it, so the user
    	// gets a warning toast instead.
    	if(recordedVoiceFileFullPath != null)
    	{
			// The duration is read after stop, while the recorder still holds this session's
			// length; a later start() resets it.
			SendVoiceProcessor svp = new SendVoiceProcessor(parentActivity, usedFor, friendUid, recordedVoiceFileFullPath, voiceRecorderWrapper.getDuration());
			svp.doSend();
    	}
    	// 发送的语音文件不存在
		else
			WidgetUtils.showToast(parentActivity, parentActivity.getString(R.string.chat_sendvoice_voice_file_invalid), WidgetUtils.ToastType.WARN);
    }  
    
    /**
     * 提供给子类的回调方法，用于子类关闭此UI，主要是本UI被插入到子类UI的某一个容器中时。
     */
    public abstract void closeUI();
    
    /**
     * 由子类提供的界面元素查找方法。
     */
    protected abstract View findViewById(int id);
    
    /**
     * 快速重复点击检查：距上次通过检查的点击超过最小间隔时才放行，并记录本次点击时间。
     */
    private static boolean checkClickAllowed()
    {
    	// ClickFilterHook keeps a single last-click time shared by both buttons; with a 500 ms
    	// interval, a click at 1300 after one accepted at 1000 is dropped and does not update the
    	// stored time.
    	long currentTimeMillis = System.currentTimeMillis();
    	if(currentTimeMillis - ClickFilterHook.getLastClickTime() >= ClickFilterHook.getMinClickInterval())
    	{
    		ClickFilterHook.setLastClickTime(currentTimeMillis);
    		return true;
    	}
    	return false;
    }
    
    /**
     * 本对象和界面元素接触事件的监听器们的接线者。
     */
    protected void initListeners()
    {      	  
    	// 放开按钮即发送语音
    	layoutSend.setOnClickListener(new View.OnClickListener()
    	{
			// Throwables are swallowed so that a failing send cannot crash the click handler; the
			// UI may then stay in whatever state the failure left it.
			@Override
			public void onClick(View v)
			{
				// 过滤快速重复点击
				if(checkClickAllowed())
				{
					try
					{
						sendVoice();
					}
					catch (Throwable e)
					{
						// 点击处理中的异常被忽略
					}
				}
			}
		});
    	// 录制完成后，点击取消按钮，取消本次录音则不发送
    	btnCancel.setOnClickListener(new View.OnClickListener()
    	{
			// Cancels with needStopRecord set to true, so a recording still in progress is stopped
			// before the UI closes.
			@Override
			public void onClick(View v)
			{
				// 过滤快速重复点击
				if(checkClickAllowed())
				{
					try
					{
						cancelRecording(true);
					}
					catch (Throwable e)
					{
						// 点击处理中的异常被忽略
					}
				}
			}
		});
	}

	/**
	 * 本对象界面元素的获取者们的接线者。
	 */
	protected void initViews() 
	{
		// Every id must exist in the subclass's layout with the cast type, or a ClassCastException
		// is thrown here, or a NullPointerException later on first use.
		layoutOfRecording = (ViewGroup)findViewById(R.id.chatting_list_view_record_frame_llRecording);	
		
		// Loaded once and reused by every showRecordingUI(true) call.
		animLightEfect = AnimationUtils.loadAnimation(parentActivity, R.anim.chatting_list_view_voice_recording_light_rotate);
	 
		layoutSend = findViewById(R.id.chatting_list_view_record_frame_llSend);
		
		viewVolumn = (ImageView)findViewById(R.id.chatting_list_view_record_frame_viewVolumn);
		 
		viewLightEfect = (ImageView)findViewById(R.id.chatting_list_view_record_frame_viewLightEfect);
		
		viewDuration = (TextView)findViewById(R.id.chatting_list_view_record_frame_viewDuration);
		 
		btnCancel = (Button)findViewById(R.id.chatting_list_view_record_frame_btnCalcel); 
	} 	
	
	/**
	 * 本对象初始化所有后台语音录制器。
	 */
	protected void initVoiceRecorderWrapper()
	{
    	// The recorder reports volume and elapsed time through these overrides, which only redraw
    	// the overlay.
    	voiceRecorderWrapper = new VoiceRecorder(parentActivity)
    	{
			@Override
			protected void volumnCaptured(int volumn)
			{
				refreshVolumnAnimationToUI(viewVolumn, volumn);
			}

			@Override
			protected void durationChanged(long duration)
			{
				refreshDurationToUI(duraionFormatter, viewDuration, duration);
			}
		};
	}
	
	/**
	 * 启动录音最大时长计时器：60秒后自动停止录音并提示是否发送。
	 */
	private void startupMaxTimeDelayer()
	{
		//  确保启动前计时器已经不存在了
		stopMaxTimeDelayer();
		
		// 启动计时器
		delayedHandler = new DelayTimer(1000 * 60)
		{
			// Recording is stopped first so that nothing past 60,000 ms is captured, and the path
			// is kept in a final local for the dialog's buttons.
			@Override
			protected void fireRun()
			{
		  		// 告诉录音机停止录音 
				final String tempVoicePath = SendVoiceWrapper.this.stop(false);
				
				// 显示提示对话框
				new AlertDialogBuilder(parentActivity)
					.setTitle(R.string.general_prompt)
					.setMessage(parentActivity.getString(R.string.chat_playvoice_send_for_at_max_hint))
					.setPositiveButton(
						R.string.chat_playvoice_send_for_at_max,
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{	
								// 关闭UI并发送录制好的临时语音文件
								closeUI();
								// The UI closes before sending, like sendVoice(); a null path here
								// turns into the invalid-file toast.
								sendVoiceImpl(tempVoicePath);
							}
						})
					.setNegativeButton(
						R.string.general_cancel,
						new DialogInterface.OnClickListener()   //取消 
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{	
								closeUI();
								// False because fireRun already stopped the recorder; nothing here
								// deletes the recorded file.
								cancelRecording(false);
							}
						})
					.show();
			}
		};
	}
	
	/**
	 * 停止最大计时器。
	 */
	private void stopMaxTimeDelayer()
	{
		// 停止最大时间计时器线程
		if(delayedHandler != null)
		{
			// Nulling the field makes later calls no-ops, which lets startupMaxTimeDelayer() and
			// stopImpl() call this unconditionally.
			delayedHandler.stop();
			delayedHandler = null;
		}
	}
	
	/**
	 * 停止录音、关闭UI并发送录制好的语音。
	 */
	public void sendVoice()
	{
		// Stopping first both ends capture and yields the file path; sendVoiceImpl then reads the
		// duration of this same session.
		String tempFilePath = stop(false);
		closeUI();
		sendVoiceImpl(tempFilePath);
	}
	 
	/**
	 * 服务于子类开启录制的逻辑，以异步方式执行。
	 */
	public void start() 
	{ 
		// AsyncTask runs onPreExecute and onPostExecute on the UI thread, and doInBackground on a
		// worker thread.
		new AsyncTask<Object, Boolean, Boolean>()
		{
			@Override
			protected void onPreExecute()
			{    
				// 确保停止之前可能正在运行的录音状态
				stopImpl(false);
				// Set only after stopImpl(false), because stopImpl nulls startTask; reversing the
				// two lines would make this task cancel itself.
				startTask = this;
				// 初始化本次录制的时间长度为0
				voiceRecorderWrapper.resetDuration();
				// 初次刷新为0
				refreshDurationToUI(duraionFormatter, viewDuration, voiceRecorderWrapper.getDuration());
				
				// 完成录音前相关界面的初始化
				showRecordingUI(true);
				// 播放开启录制的声音
				SoundPlayer.playRecordingSound(parentActivity);
				
				// 打开1分钟计时录音定时器
				startupMaxTimeDelayer();
			}
			
			@Override
			protected Boolean doInBackground(Object... arg0)
			{
		    	try
		        {
		        	// 开启录音，录音线程被启动
		    		String tempFilePath = SendVoiceHelper.getSendVoiceSavedDirHasSlash(parentActivity)+SendVoiceHelper.constructVoiceFileName("temp_"+System.currentTimeMillis());
		        	// The file is named from "temp_" plus the current millis, which keeps separate
		        	// sessions on distinct names; any failure to start returns false.
		        	voiceRecorderWrapper.start(tempFilePath);
		        }
		        catch (Exception e)
		        {
		        	AppLog.logDebug(TAG, "开启录音时出错了："+e.getMessage());
		        	return false;
				}
		        return true;
			}
			
			@Override
			protected void onPostExecute(Boolean result)
			{
				// The Boolean is compared with !result, so only a false result, not a null one,
				// counts as a failure here; since AsyncTask skips onPostExecute for a cancelled
				// task, this never runs after stopImpl has cancelled it.
				if(result != null && !result)
				{
					// 录音机开启失败
		        	// 关闭 1分钟计时录音定时器
					stopMaxTimeDelayer();
					// 重置录音界面到初始状态
					showRecordingUI(false);
					new AlertDialogBuilder(parentActivity)
					.setTitle(R.string.general_prompt)
					.setMessage(parentActivity.getString(R.string.chat_sendvoice_startup_recorder_faild))
					.setPositiveButton(
						R.string.general_yes,
						new DialogInterface.OnClickListener()
						{
				            public void onClick(DialogInterface dialog, int id)
				            { 
				            	// Stops the recorder in case it partly started, then lets the
				            	// subclass close its container.
				            	stop(true);
								// 关闭UI
				            	closeUI();
				            }
				       })
					.show(); 
				}
			}

			@Override
			protected void onCancelled(Boolean result)
			{
				// 录音已在取消后才开启时，将其停止并删除临时文件
				if(result != null && result.booleanValue() && startTask == null)
					stopImpl(true);
			}
		}.execute();
	}
	
	/**
	 * 显示或者隐藏录音界面时相关元素属性的设置。
	 * 
	 * @param isshow 本次显示还是隐藏，true表示显示，false表示隐藏
	 */
	private void showRecordingUI(boolean isshow)
	{
		// 完成录音前相关界面的初始化
		if(isshow)
		{
			// The linear interpolator gives the light a constant rotation speed; hiding clears
			// both the animation and the interpolator.
			viewLightEfect.startAnimation(animLightEfect);   
			animLightEfect.setInterpolator(new LinearInterpolator());    
			layoutOfRecording.setVisibility(View.VISIBLE);
		}
		// 重置录音界面到初始状态
		else
		{
			layoutOfRecording.setVisibility(View.GONE);
			viewLightEfect.clearAnimation();
			animLightEfect.setInterpolator(null);
		}
	}
	
	/**
	 * 供外界停止录音时调用。
	 * <p>
	 * 本方法将停止录音任务，如果录音确实有文件产生，则会直接把真实的语音文件路径回传过来。
	 * @return
	 * 真实被录制好的语音文件路径，如果并没有录制或不是一个有效的存在的语音文件则会返回null。
	 * @see #stopImpl
	 */
	public String stop(boolean autoDeleteWhenRecoding)
	{   
		// The overlay is hidden and the time reset to "00:00" even when nothing was recording and
		// null is returned.
		String tempFilePath = stopImpl(autoDeleteWhenRecoding);
		
		// 显示或者隐藏录音界面时相关元素属性的设置
		showRecordingUI(false);
		// 重置录制时间长度为0
		refreshDurationToUI(duraionFormatter, viewDuration, 0);
		
		return tempFilePath;
	}
	
	/**
	 * stop方法的实现。
	 * 
	 * @return
	 * 真实被录制好的语音文件路径，如果并没有录制或不是一个有效的存在的语音文件则会返回null。
	 */
	private String stopImpl(boolean autoDeleteWhenRecoding)
	{ 
		// 停止最大时间计时器
		stopMaxTimeDelayer();
		if(startTask != null)
		{
			// cancel(false) does not interrupt doInBackground; onCancelled handles a recorder that
			// starts afterwards.
			startTask.cancel(false);
			startTask = null;
		}
		
		// 确保录音器的启动状态
		if(voiceRecorderWrapper.isRecording())
		{
			String tempFilePath = null;
			try
			{
				// 停止录音
				tempFilePath = voiceRecorderWrapper.stop();
				// With the flag set, FileUtil.checkVoiceFile is run on the stopped file; its
				// exceptions are only logged, and the path is still returned.
				if(autoDeleteWhenRecoding)
				{
					try
					{
						FileUtil.checkVoiceFile(tempFilePath);
					}
					catch (Exception e)
					{
						AppLog.logDebug(TAG, e.getMessage());
					}
				}
				return tempFilePath;
			}
			catch (Exception e)
			{
				// If stopping throws, the error is logged with whatever path was obtained, and
				// control falls through to return null.
				AppLog.logDebug(TAG, "停止录音时出错了："+e.getMessage()+"("+tempFilePath+")");
			}
		}
		
		return null;
	}
}
