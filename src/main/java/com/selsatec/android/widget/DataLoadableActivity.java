/*
 * Activity base that runs a server query off the main thread and shows the outcome. loadData shows
 * a progress dialog and runs queryData on a shared cached thread pool. It then posts the result to
 * the main thread, where the dialog is closed and refreshToView receives either the return value
 * or null. Unless setLoadDataOnCreate(false) was called during setup, a first load starts right
 * after the base class has built the views.
 */
package com.selsatec.android.widget;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.R;

import app.util.AppLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 需要从服务端加载数据的Activity基类。
 * <p>
 * {@link #loadData(String...)} 在后台线程中执行 {@link #queryData(String...)}，
 * 完成后在主线程中把结果交给 {@link #refreshToView(Object)}：
 * 服务端处理成功时传入其返回值，没有应答或处理失败时传入null。
 * 默认在界面创建完成后自动加载一次，子类可在initViews等方法中调用
 * {@link #setLoadDataOnCreate(boolean)}(false) 取消。
 * </p>
 */
public abstract class DataLoadableActivity extends ActivityRoot
{
	private static final String TAG = DataLoadableActivity.class.getSimpleName();

	/** 各界面共用的数据加载线程 */
	private static final ExecutorService LOADER = Executors.newCachedThreadPool();

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private boolean loadDataOnCreate = true;

	private ProgressDialog progressDialog = null;

	/**
	 * 在后台线程中查询数据（一般是一次http请求）。
	 *
	 * @param params {@link #loadData(String...)} 传入的参数
	 * @return 服务端返回的结果，返回null表示没有数据要显示
	 */
	protected abstract DataFromServer queryData(String... params);

	/**
	 * 在主线程中把查询结果显示到界面上。
	 *
	 * @param dataToView 服务端处理成功时是其返回值，否则为null
	 */
	protected abstract void refreshToView(Object dataToView);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// 子类须在此之前（initViews等方法中）调用setLoadDataOnCreate(false)才能取消自动加载
		if(loadDataOnCreate)
			loadData();
	}

	public void setLoadDataOnCreate(boolean loadDataOnCreate)
	{
		this.loadDataOnCreate = loadDataOnCreate;
	}

	/**
	 * 显示加载提示，后台执行queryData，完成后在主线程调用refreshToView。
	 * 界面已关闭时不再刷新。
	 */
	public void loadData(final String... params)
	{
		showProgress();
		LOADER.execute(() -> {
			DataFromServer result = null;
			try
			{
				// params are passed through unchanged; loadData() with no arguments gives
				// queryData an empty array.
				result = queryData(params);
			}
			catch (Exception e)
			{
				// An exception is handled like a missing response: the result stays null and
				// refreshToView still receives null.
				AppLog.logError(TAG, "queryData出错：" + e.getMessage());
			}

			final DataFromServer dfs = result;
			// Posting through the main handler keeps onDataLoaded, and so refreshToView, on the UI
			// thread.
			mainHandler.post(() -> onDataLoaded(dfs));
		});
	}

	private void onDataLoaded(DataFromServer dfs)
	{
		// The dialog is closed before the finishing check, so it comes down once a result arrives
		// even if the screen is closing.
		dismissProgress();
		if(isFinishing() || isDestroyed())
			return;

		if(dfs != null && dfs.isSuccess())
		{
			refreshToView(dfs.getReturnValue());
		}
		else
		{
			AppLog.logWarn(TAG, "数据加载失败：" + (dfs == null ? "没有应答" : dfs.getReturnValue()));
			refreshToView(null);
		}
	}

	private void showProgress()
	{
		try
		{
			// One dialog is created per Activity and reused. Overlapping loadData calls share it,
			// and the first result to arrive closes it.
			if(progressDialog == null)
			{
				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage($$(R.string.general_data_loading));
			}
			if(!progressDialog.isShowing())
				progressDialog.show();
		}
		catch (Exception e)
		{
			AppLog.logError(TAG, e.getMessage());
		}
	}

	private void dismissProgress()
	{
		if(progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	@Override
	protected void onDestroy()
	{
		// Closing the dialog here keeps it from outliving the Activity it belongs to.
		dismissProgress();
		super.onDestroy();
	}
}
