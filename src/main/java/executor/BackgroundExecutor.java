/*
 * Static executor hub holding three pools created at class load: a cached worker pool, a separate
 * cached IO pool, and a single-thread pool that runs tasks one at a time in submission order. Work
 * for the main thread goes through a Handler on the main Looper that is created lazily. Several
 * methods are plain aliases for execute or runOnMain. Every pool thread is a named daemon thread.
 */
package executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 后台线程执行器：耗时的任务（数据库、网络、文件读写）放到后台线程池中执行，
 * UI相关的任务投递到主线程执行。
 */
public class BackgroundExecutor
{
	/** 普通后台任务线程池 */
	private static final ExecutorService WORKER = Executors.newCachedThreadPool(new NamedThreadFactory("bg-worker"));
	/** IO任务（网络请求、文件读写）线程池 */
	private static final ExecutorService IO = Executors.newCachedThreadPool(new NamedThreadFactory("bg-io"));
	/** 须按提交顺序逐个执行的后台任务（如收到的聊天消息）所用的单个线程 */
	private static final ExecutorService SERIAL = Executors.newSingleThreadExecutor(new NamedThreadFactory("bg-serial"));

	/**
	 * volatile is what the double-checked lock in getMainHandler relies on, so that another thread
	 * never sees a partly built Handler.
	 */
	private static volatile Handler mainHandler;

	/**
	 * 在后台线程中执行任务（任务抛出的异常在该后台线程上抛出，不会传给调用者）。
	 */
	public static void execute(Runnable task)
	{
		WORKER.execute(task);
	}

	/**
	 * 在同一个后台线程中按提交的顺序逐个执行任务（收到的消息须按到达的顺序处理）。
	 */
	public static void executeInOrder(Runnable task)
	{
		SERIAL.execute(task);
	}

	/**
	 * 在IO线程中执行任务（网络请求、文件读写等）。
	 */
	public static void executeIo(Runnable task)
	{
		IO.execute(task);
	}

	/**
	 * 在后台线程中执行任务，返回的Future可用于等待或取消。
	 */
	public static Future<?> submit(Runnable task)
	{
		// Unlike execute, an exception thrown by the task is captured in the Future and surfaces
		// only when get() is called.
		return WORKER.submit(task);
	}

	/** 同 {@link #execute(Runnable)} */
	public static void runInBackground(Runnable task)
	{
		execute(task);
	}

	/**
	 * 在主线程中执行：当前已是主线程时立即执行，否则投递到主线程消息队列。
	 */
	public static void runOnMain(Runnable task)
	{
		// When the caller is already on the main thread the task runs before this method returns,
		// so its effects are visible immediately. post, by contrast, always defers.
		if(Looper.myLooper() == Looper.getMainLooper())
			task.run();
		else
			post(task);
	}

	/** 同 {@link #runOnMain(Runnable)} */
	public static void runOnMainThread(Runnable task)
	{
		runOnMain(task);
	}

	/** 同 {@link #runOnMain(Runnable)} */
	public static void runOnUiThread(Runnable task)
	{
		runOnMain(task);
	}

	/**
	 * 投递到主线程消息队列，稍后在主线程中执行（即使当前就是主线程）。
	 */
	public static void post(Runnable task)
	{
		// Even when called on the main thread, the task runs only after the current message has
		// finished.
		getMainHandler().post(task);
	}

	private static Handler getMainHandler()
	{
		// The outer check avoids taking the lock on every call. The inner check stops two threads
		// that both saw null from each creating a Handler.
		if(mainHandler == null)
		{
			synchronized (BackgroundExecutor.class)
			{
				if(mainHandler == null)
					mainHandler = new Handler(Looper.getMainLooper());
			}
		}
		return mainHandler;
	}

	private static class NamedThreadFactory implements ThreadFactory
	{
		private final String prefix;
		private final AtomicInteger count = new AtomicInteger(1);

		NamedThreadFactory(String prefix)
		{
			this.prefix = prefix;
		}

		@Override
		public Thread newThread(Runnable r)
		{
			// Each factory has its own counter starting at 1, which produces names such as bg-io-1
			// and bg-io-2.
			Thread t = new Thread(r, prefix + "-" + count.getAndIncrement());
			// Daemon threads do not keep the process's JVM alive, so tasks still queued or running
			// at exit may never finish.
			t.setDaemon(true);
			return t;
		}
	}
}
