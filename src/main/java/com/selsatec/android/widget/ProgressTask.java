/*
 * Forwards the context and progress text to DataLoadingAsyncTask and adds no behaviour of its own.
 */
package com.selsatec.android.widget;

import android.content.Context;

/**
 * 显示进度对话框（如“发送中”）的后台请求任务，行为同{@link DataLoadingAsyncTask}。
 */
public abstract class ProgressTask<Params, Progress, Result> extends DataLoadingAsyncTask<Params, Progress, Result>
{
	public ProgressTask(Context context, String progressMessage)
	{
		super(context, progressMessage);
	}
}
