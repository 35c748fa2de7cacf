/*
 * Records the microphone to an AMR-NB file with MediaRecorder. start and stop are synchronized and
 * share the recorder, file path, start time and recording flag; start posts a ticker to the main
 * looper that, while the flag is set, reports elapsed time and peak amplitude to the two abstract
 * callbacks and reschedules itself every 200 ms. Subclasses implement only those callbacks; stop
 * clears the flag and removes the ticker before releasing the recorder.
 */
package com.selsatec.android;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import app.util.AppLog;

import java.io.File;
import java.io.IOException;

/**
 * 语音录制封装类（基于MediaRecorder，AMR-NB格式）。
 * 录制期间每隔一小段时间在主线程回调 durationChanged()（已录时长，毫秒）和
 * volumnCaptured()（此间隔内的最大振幅，0~32767）。
 */
public abstract class VoiceRecorder
{
	private static final String TAG = VoiceRecorder.class.getSimpleName();

	/** 时长和音量的刷新间隔（毫秒） */
	private static final long TICK_MILLIS = 200;

	/**
	 * Bound to the main looper so the callbacks run on the main thread whichever thread calls
	 * start.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	private MediaRecorder recorder = null;
	private String filePath = null;
	/**
	 * volatile because the ticker reads it on the main thread while start and stop may run on
	 * another.
	 */
	private volatile boolean recording = false;
	private long startTime = 0;
	private volatile long duration = 0;

	private final Runnable ticker = new Runnable()
	{
		@Override
		public void run()
		{
			// Ends the loop when stop has already run, even if a tick was queued before
			// removeCallbacks.
			if (!recording)
				return;
			duration = System.currentTimeMillis() - startTime;
			durationChanged(duration);
			int amplitude = 0;
			try
			{
				// Reads the field once into a local, since stop may set it to null between the
				// check and the call.
				MediaRecorder r = recorder;
				if (r != null)
					amplitude = r.getMaxAmplitude();
			}
			catch (Exception e)
			{
				// 部分机型在录音刚开始时取振幅会出错，忽略
			}
			volumnCaptured(amplitude);
			handler.postDelayed(this, TICK_MILLIS);
		}
	};

	/**
	 * @param context 调用者的上下文（录音文件路径由调用者决定）
	 */
	public VoiceRecorder(Context context)
	{
	}

	/**
	 * 开始录制到指定文件（之前未停止的录制会先被停止）。
	 *
	 * @param path 录音文件的全路径
	 */
	public synchronized void start(String path) throws IOException
	{
		// Starting again while recording first stops the earlier recording; its path is not
		// returned to the caller.
		if (recording)
			stop();

		File file = new File(path);
		if (file.getParentFile() != null && !file.getParentFile().exists())
			file.getParentFile().mkdirs();

		MediaRecorder r = new MediaRecorder();
		try
		{
			// MediaRecorder needs this order: source, output format, encoder, output file,
			// prepare, start; another order throws IllegalStateException.
			r.setAudioSource(MediaRecorder.AudioSource.MIC);
			r.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			r.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			r.setOutputFile(path);
			r.prepare();
			r.start();
		}
		catch (IOException | RuntimeException e)
		{
			// On failure the recorder is released and the exception rethrown, leaving recording
			// false and the earlier fields unchanged.
			r.release();
			AppLog.logError(TAG, "开始录音失败：" + e.getMessage() + "(" + path + ")");
			throw e;
		}

		this.recorder = r;
		this.filePath = path;
		this.startTime = System.currentTimeMillis();
		this.duration = 0;
		// The flag is set after the other fields and before the ticker is posted, so the first
		// tick sees a valid start time.
		this.recording = true;
		handler.post(ticker);
	}

	/**
	 * 停止录制并释放录音资源。
	 *
	 * @return 录音文件的全路径（没有在录制时返回null）
	 */
	public synchronized String stop()
	{
		if (!recording)
			return null;
		// The flag is cleared and the ticker removed before the recorder stops, so no tick reads a
		// released recorder.
		recording = false;
		handler.removeCallbacks(ticker);
		duration = System.currentTimeMillis() - startTime;

		MediaRecorder r = recorder;
		recorder = null;
		try
		{
			// MediaRecorder.stop throws a RuntimeException when no valid data was recorded (e.g.
			// stopping right after start); the recorder is still released in finally, but the
			// exception reaches the caller instead of the path.
			r.stop();
		}
		finally
		{
			r.release();
		}
		return filePath;
	}

	public boolean isRecording()
	{
		return recording;
	}

	/**
	 * @return 最近一次录制的时长（毫秒），录制中则为当前已录时长
	 */
	public long getDuration()
	{
		// While recording the time is computed live; after stop the value saved by stop is
		// returned.
		return recording ? System.currentTimeMillis() - startTime : duration;
	}

	/**
	 * 时长清零（用于新一次录制前的界面显示）。
	 */
	public void resetDuration()
	{
		// While recording, the start time is moved to now, so ticks count again from 0; e.g. 3 s
		// in, the next tick reports about 200 ms.
		duration = 0;
		if (recording)
			startTime = System.currentTimeMillis();
	}

	/** 录制时长变化（主线程调用） */
	protected abstract void durationChanged(long duration);

	/** 采集到的音量（最大振幅，主线程调用） */
	protected abstract void volumnCaptured(int amplitude);
}
