/*
 * Offers three ways to build a ProgressAsyncTask: silent, with the default loading text, or with a
 * caller-supplied message. All of the work is left to the parent class.
 */
package com.selsatec.android.widget;

import android.content.Context;

import com.renvovan.rainbowchat.R;

/**
 * 数据加载任务：后台加载数据，加载期间可显示“加载中…”对话框，结果处理同 {@link ProgressAsyncTask}.
 */
public abstract class LoadingTask<Params, Progress, Result> extends ProgressAsyncTask<Params, Progress, Result> {

	/**
	 * 不显示加载对话框的静默任务.
	 */
	public LoadingTask(Context context) {
		super(context);
	}

	/**
	 * @param showLoading 为 true 时加载期间显示默认的“加载中…”对话框
	 */
	public LoadingTask(Context context, boolean showLoading) {
		// A false flag passes null, which the parent treats as no dialog.
		super(context, showLoading ? context.getString(R.string.general_loading) : null);
	}

	/**
	 * @param loadingMessage 加载对话框的提示文字，为空则不显示对话框
	 */
	public LoadingTask(Context context, String loadingMessage) {
		super(context, loadingMessage);
	}
}
