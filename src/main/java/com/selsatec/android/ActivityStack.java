/*
 * Keeps a list of live activities in the order they were added and uses it to find the current
 * screen or close them all. The synchronized methods guard the list, and the single static
 * instance is what every caller shares. finishAllActivities copies and clears the list under the
 * lock, then finishes each copy outside it. exit adds a process kill after that.
 */
package com.selsatec.android;

import android.app.Activity;
import android.content.Context;
import android.os.Process;

import app.util.AppLog;

import java.util.ArrayList;
import java.util.List;

/**
 * App内Activity栈的维护：各界面在onCreate时入栈、onDestroy时出栈，
 * 用于取得当前（最上层）界面，以及退出登录或退出App时一次关闭所有界面。
 */
public class ActivityStack
{
	private static final String TAG = ActivityStack.class.getSimpleName();

	/**
	 * Created eagerly when the class loads, so getInstance needs no locking.
	 */
	private static final ActivityStack instance = new ActivityStack();

	/** 按入栈顺序保存，最后一个即当前界面 */
	private final List<Activity> activities = new ArrayList<Activity>();

	public static ActivityStack getInstance()
	{
		return instance;
	}

	/**
	 * 入栈。已在栈中的界面会被移到栈顶，不会重复保存。
	 */
	public synchronized void addActivity(Activity activity)
	{
		if(activity == null)
			return;
		// Removing before adding moves an existing entry to the end: adding B to [A, B, C] gives
		// [A, C, B].
		activities.remove(activity);
		activities.add(activity);
	}

	public synchronized void removeActivity(Activity activity)
	{
		activities.remove(activity);
	}

	/** 同 {@link #addActivity(Activity)}。 */
	public void pushActivity(Activity activity)
	{
		addActivity(activity);
	}

	/** 同 {@link #removeActivity(Activity)}。 */
	public void popActivity(Activity activity)
	{
		removeActivity(activity);
	}

	/**
	 * 返回栈顶（最近打开且尚未销毁）的界面，栈为空时返回null。
	 */
	private synchronized Activity top()
	{
		// Searches from the end and skips activities that are finishing, so a screen that is
		// closing is not reported as current.
		for(int i = activities.size() - 1; i >= 0; i--)
		{
			Activity a = activities.get(i);
			if(!a.isFinishing())
				return a;
		}
		// Reached only when every entry is finishing (then the last one is returned) or the list
		// is empty (then null).
		return activities.isEmpty() ? null : activities.get(activities.size() - 1);
	}

	/** 当前界面，栈为空时返回null。 */
	public static Activity getCurrentActivity()
	{
		return instance.top();
	}

	/** 同 {@link #getCurrentActivity()}。 */
	public static Activity currentActivity()
	{
		return getCurrentActivity();
	}

	/** 同 {@link #getCurrentActivity()}。 */
	public static Activity getTopActivity()
	{
		return getCurrentActivity();
	}

	/**
	 * 关闭栈中所有界面（从栈顶开始），并清空栈。
	 */
	public void finishAllActivities()
	{
		List<Activity> toFinish;
		synchronized(this)
		{
			// The list is copied and cleared under the lock. finish() then runs without the lock
			// held, and removeActivity calls made during destruction do not change the list being
			// looped over.
			toFinish = new ArrayList<Activity>(activities);
			activities.clear();
		}
		// Goes from the newest entry back to the oldest.
		for(int i = toFinish.size() - 1; i >= 0; i--)
		{
			Activity a = toFinish.get(i);
			if(!a.isFinishing())
				a.finish();
		}
	}

	/**
	 * 退出App：关闭所有界面（含传入的界面）后结束本进程。
	 */
	public void exit(Context context)
	{
		AppLog.logInfo(TAG, "退出App，关闭所有界面。");
		finishAllActivities();
		// The passed context may not be in the list, so it is finished on its own.
		if(context instanceof Activity && !((Activity)context).isFinishing())
			((Activity)context).finish();
		// The process is killed right after the finish calls are issued, so code after this in the
		// caller does not run.
		Process.killProcess(Process.myPid());
	}
}
