/*
 * Runs fireRun() once on the main thread after a delay, using a Handler on the main looper. The
 * constructor already calls start(). Calling start() again removes the pending Runnable and posts
 * it anew, so only the latest timing fires. stop() only removes the pending post.
 */
package com.selsatec.android;

import android.os.Handler;
import android.os.Looper;

/**
 * 一次性的延时定时器：创建后即开始计时，到时在主线程调用一次 fireRun()。
 * stop() 取消尚未触发的计时；start() 重新从头计时（之前的计时被取消）。
 */
public abstract class DelayTimer
{
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final long delayMillis;

	private final Runnable task = new Runnable()
	{
		@Override
		public void run()
		{
			fireRun();
		}
	};

	/**
	 * @param delayMillis 延时时长（毫秒），创建即开始计时
	 */
	public DelayTimer(long delayMillis)
	{
		this.delayMillis = delayMillis;
		start();
	}

	/**
	 * 从现在起重新计时。
	 */
	public void start()
	{
		// Removing first means repeated start() calls give one firing, counted from the last call.
		handler.removeCallbacks(task);
		handler.postDelayed(task, delayMillis);
	}

	/**
	 * 取消计时，fireRun() 将不会被调用。
	 */
	public void stop()
	{
		handler.removeCallbacks(task);
	}

	/**
	 * 时间到时在主线程被调用。
	 */
	protected abstract void fireRun();
}
