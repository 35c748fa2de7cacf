/*
 * AsyncTask base that shows a progress dialog while the work runs and routes the result.
 * onPreExecute shows an AProgressDialog if the context is an Activity that is not finishing;
 * onPostExecute or onCancelled closes it. A null result, or a DataFromServer that reports failure,
 * shows a network-failure toast. A successful DataFromServer is unwrapped to its return value, and
 * a result of any other type reaches onPostExecuteImpl unchanged.
 */
package com.selsatec.android.widget;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.renvovan.rainbowchat.R;
import com.selsatec.framework.dto.DataFromServer;

import app.util.AppLog;

/**
 * 显示“加载中”进度对话框的后台数据请求任务：doInBackground在后台线程执行，
 * 结束后关闭对话框；结果是服务端应答对象（{@link DataFromServer}）时，
 * 请求成功才把其返回值交给{@link #onPostExecuteImpl(Object)}，失败则提示用户。
 */
public abstract class DataLoadingAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result>
{
	private static final String TAG = DataLoadingAsyncTask.class.getSimpleName();

	protected Context context = null;
	private final String loadingMessage;
	private AProgressDialog progressDialog = null;

	public DataLoadingAsyncTask(Context context, String loadingMessage)
	{
		this.context = context;
		this.loadingMessage = loadingMessage;
	}

	@Override
	protected void onPreExecute()
	{
		// Other contexts get no dialog, but the task itself still runs.
		if (context instanceof Activity && !((Activity) context).isFinishing())
		{
			try
			{
				progressDialog = new AProgressDialog(context, loadingMessage);
				progressDialog.show();
			}
			catch (Exception e)
			{
				AppLog.logWarn(TAG, "进度对话框显示失败：" + e.getMessage());
				// Leaving the field null turns the later dismissal into a no-op.
				progressDialog = null;
			}
		}
	}

	@Override
	protected void onPostExecute(Result result)
	{
		dismissProgressDialog();

		if (result == null)
		{
			AppLog.logWarn(TAG, "请求没有返回结果");
			// context is used to look up the toast text here, so it must not be null.
			WidgetUtils.showToast(context, context.getString(R.string.general_network_faild), WidgetUtils.ToastType.ERROR);
			return;
		}

		// 服务端应答对象：成功时取出返回值，失败时提示
		if (result instanceof DataFromServer)
		{
			DataFromServer dfs = (DataFromServer) result;
			if (dfs.isSuccess())
			{
				onPostExecuteImpl(dfs.getReturnValue());
			}
			else
			{
				AppLog.logWarn(TAG, "请求失败：" + dfs.getReturnValue());
				WidgetUtils.showToast(context, context.getString(R.string.general_network_faild), WidgetUtils.ToastType.ERROR);
			}
			return;
		}
		// Results of other types pass straight through, so doInBackground may return plain data
		// instead of a server response.
		onPostExecuteImpl(result);
	}

	@Override
	protected void onCancelled()
	{
		dismissProgressDialog();
	}

	private void dismissProgressDialog()
	{
		if (progressDialog != null && progressDialog.isShowing())
		{
			try
			{
				progressDialog.dismiss();
			}
			catch (Exception e)
			{
				AppLog.logWarn(TAG, "进度对话框关闭失败：" + e.getMessage());
			}
		}
		// The field is cleared in every case, so the dialog is dismissed at most once per task.
		progressDialog = null;
	}

	/**
	 * 请求成功后在主线程中被调用。
	 *
	 * @param result 服务端返回的数据（DataFromServer的返回值）
	 */
	protected abstract void onPostExecuteImpl(Object result);
}
