/*
 * Static helpers that move a task either onto the main thread or onto a cached thread pool. The
 * Handler and the pool are both created once, when the class loads.
 */
package common;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程切换小工具：把任务投递到主线程（UI）或后台线程执行。
 */
public class AppException
{
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	private static final ExecutorService background = Executors.newCachedThreadPool();

	/** 在主线程执行：当前已在主线程时直接执行，否则投递到主线程的消息队列 */
	public static void runOnMainThread(Runnable r)
	{
		// On the main thread the task runs synchronously before this method returns; on any other
		// thread it is queued and the method returns at once.
		if (Looper.myLooper() == Looper.getMainLooper())
			r.run();
		else
			mainHandler.post(r);
	}

	/** 在后台线程执行（网络探测等耗时操作） */
	public static void runOnBackground(Runnable r)
	{
		background.execute(r);
	}
}
