/*
 * Passes the context and loading message straight to DataLoadingAsyncTask and adds no behavior of
 * its own.
 */
package com.selsatec.android.widget;

import android.content.Context;

/**
 * 显示“加载中”进度对话框的后台请求任务，行为同{@link DataLoadingAsyncTask}。
 */
public abstract class LoadingAsyncTask<Params, Progress, Result> extends DataLoadingAsyncTask<Params, Progress, Result>
{
	public LoadingAsyncTask(Context context, String loadingMessage)
	{
		super(context, loadingMessage);
	}
}
