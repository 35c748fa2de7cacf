/*
 * Wraps background work in an optional modal progress dialog and sends the result to subclass
 * hooks on the main thread. onPreExecute opens the dialog, and onPostExecute or onCancelled closes
 * it through dismissProgress; progressDialog is the state these methods share. setShowProgress
 * must be called before the task starts if it is to change whether a dialog opens. The failure
 * toast in onPostExecute reads progressMessage again when the task ends.
 */
package com.selsatec.android.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.R;

import app.util.AppLog;

/**
 * 带进度提示框的异步任务基类.
 * <p>
 * {@link #doInBackground} 在后台线程中执行耗时操作（网络请求、文件处理等），执行期间显示一个带提示文字的
 * 进度对话框；任务结束后在主线程关闭对话框，并把结果交给子类：
 * <ul>
 * <li>结果是 {@link DataFromServer} 时：请求成功则把 {@link DataFromServer#getReturnValue()} 交给
 * {@link #onPostExecuteImpl(Object)}，失败则提示“网络请求失败”并调用 {@link #onPostExecuteFailImpl(Object)}；</li>
 * <li>其它类型的结果（Boolean、String 等）原样交给 {@link #onPostExecuteImpl(Object)}。</li>
 * </ul>
 * 提示文字为空时不显示进度对话框（静默任务），失败时也只记日志不弹提示。
 */
public abstract class ProgressAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	private static final String TAG = ProgressAsyncTask.class.getSimpleName();

	/** 启动本任务的上下文（通常是界面 Activity） */
	protected Context context = null;

	/** 进度对话框上的提示文字，为空表示不显示对话框 */
	private String progressMessage = null;

	private ProgressDialog progressDialog = null;

	/**
	 * 不显示进度对话框的静默任务.
	 */
	public ProgressAsyncTask(Context context) {
		this(context, null);
	}

	/**
	 * @param context 上下文，为 Activity 时才会显示进度对话框
	 * @param progressMessage 进度对话框的提示文字，为空则不显示对话框
	 */
	public ProgressAsyncTask(Context context, String progressMessage) {
		this.context = context;
		this.progressMessage = progressMessage;
	}

	/**
	 * 返回启动本任务的 Activity，上下文不是 Activity 时返回 null.
	 */
	protected Activity getParentActivity() {
		return (context instanceof Activity) ? (Activity) context : null;
	}

	private boolean isShowProgress() {
		return !TextUtils.isEmpty(progressMessage);
	}

	@Override
	protected void onPreExecute() {
		Activity activity = getParentActivity();
		// A dialog is only attempted on an Activity that is not finishing. If showing it throws,
		// the error is logged and the task runs on without a dialog.
		if (isShowProgress() && activity != null && !activity.isFinishing()) {
			try {
				progressDialog = new ProgressDialog(activity);
				progressDialog.setMessage(progressMessage);
				// 不可取消：保证结果一定会回到主线程交给子类处理
				progressDialog.setCancelable(false);
				progressDialog.show();
			} catch (Exception e) {
				AppLog.logError(TAG, "显示进度对话框时出错：" + e.getMessage());
			}
		}
	}

	@Override
	protected void onPostExecute(Result result) {
		// The dialog is closed before any subclass hook runs, so it is gone even if the hook
		// throws.
		dismissProgress();

		if (result instanceof DataFromServer) {
			DataFromServer dfs = (DataFromServer) result;
			if (dfs.isSuccess()) {
				onPostExecuteImpl(dfs.getReturnValue());
			} else {
				AppLog.logWarn(TAG, "服务端请求失败：" + dfs.getReturnValue());
				if (isShowProgress() && context != null) {
					Toast.makeText(context, context.getString(R.string.general_network_faild), Toast.LENGTH_SHORT).show();
				}
				// Only this hook receives a failed result; onPostExecuteImpl is not called in this
				// case.
				onPostExecuteFailImpl(dfs.getReturnValue());
			}
		} else {
			// A null result is not a DataFromServer, so it also arrives here unchanged.
			onPostExecuteImpl(result);
		}
	}

	@Override
	protected void onCancelled() {
		// A cancelled task skips onPostExecute, so this is the only place its dialog gets closed;
		// no subclass hook runs.
		dismissProgress();
	}

	private void dismissProgress() {
		if (progressDialog != null) {
			try {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (Exception e) {
				// 界面已销毁时关闭对话框会出错，忽略即可
				AppLog.logWarn(TAG, "关闭进度对话框时出错：" + e.getMessage());
			}
			// The field is cleared even when dismiss failed, so a second call does nothing.
			progressDialog = null;
		}
	}

	/**
	 * 任务成功后在主线程中处理结果.
	 *
	 * @param result 服务端返回的 returnValue（结果为 DataFromServer 时），或 doInBackground 的原始结果
	 */
	protected abstract void onPostExecuteImpl(Object result);

	/**
	 * 服务端请求失败时在主线程中调用，默认不做处理.
	 *
	 * @param result 失败的 DataFromServer 中携带的 returnValue
	 */
	protected void onPostExecuteFailImpl(Object result) {
	}

	/**
	 * 设置执行期间是否显示进度对话框（显示时没有提示文字则用默认的“加载中…”）.
	 */
	public ProgressAsyncTask<Params, Progress, Result> setShowProgress(boolean show) {
		// Example: setShowProgress(true) on a task built with no message fills in the
		// general_loading text. setShowProgress(false) removes any message, which also turns off
		// the failure toast.
		if (!show)
			progressMessage = null;
		else if (TextUtils.isEmpty(progressMessage) && context != null)
			progressMessage = context.getString(com.renvovan.rainbowchat.R.string.general_loading);
		return this;
	}
}
