/*
 * Base activity that, unless turned off, starts loading in onCreate by showing a progress dialog,
 * and sends a server response to a success or failure hook after closing that dialog. Subclasses
 * implement handleData, which gets the response's return value as a String. A single progress
 * dialog is kept in progressDialog: it is built on first use, then has its text updated and is
 * shown again on later loads.
 */
package com.selsatec.android.widget;

import android.app.Dialog;
import android.os.Bundle;

import com.selsatec.android.ServerResultUtils;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.R;

import app.util.AppLog;

public abstract class DataLoadableActivity2 extends ActivityRoot
{
	private static final String TAG = DataLoadableActivity2.class.getSimpleName();
	
	protected AProgressDialog progressDialog = null;

	private boolean loadDataOnCreate = true;
	
	protected abstract void handleData(String data);

	protected void onFailure(final Object returnObject)
	{
	}

	protected boolean isResultOk(DataFromServer returnObject)
	{
		// A null response counts as a failure; otherwise ServerResultUtils decides, given this
		// activity.
		return (returnObject != null && ServerResultUtils.checkResult(returnObject, this));
	}

	protected void onSuccessData(Object dataObj)
	{
		// The return value must be a String, or this cast throws ClassCastException.
		handleData((String)dataObj);
	}

	protected AProgressDialog createProgressDialog(String msg)
	{
		AProgressDialog ret = null;
		
		try
		{
			ret = new AProgressDialog(this,
					msg == null? getStringRes(R.string.general_data_loading): msg);
			ret.show();
		}
		catch(Exception e)
		{
			// On any error the dialog is only logged and null is returned, so progressDialog stays
			// null and the next showProgressDialog tries to build it again.
			AppLog.logError(TAG, e.getMessage());
		}
		
		return ret;
	}
	
	public void dismissProgressDialog()
	{
		Dialog dialog = this.progressDialog;
		if(dialog != null)
		{
			dialog.dismiss();
		}
	}
	
	public boolean isLoadDataOnCreate()
	{
		return loadDataOnCreate;
	}

	public void loadData() {
		loadData(true ,null);
	}

	public void loadData(boolean showProgress ,String loadingTxt)
	{

		// Here loading only shows the dialog when asked; a null text falls back to the general
		// loading string.
		showLoadingIfNeeded(showProgress ,loadingTxt);
	}

	protected void showLoadingIfNeeded(boolean showProgress ,String loadingTxt)
	{
		if(showProgress)
			showProgressDialog(loadingTxt);
	}

	protected void handleResponse(DataFromServer returnObject)
	{
		if(isResultOk(returnObject))
		{
			AppLog.logVerbose(TAG, "--成功");

			// The dialog is closed on both branches before the hook runs, so hooks see it
			// dismissed.
			dismissProgressDialog();
			onSuccessData(returnObject.getReturnValue());
		}
		else
		{
			AppLog.logVerbose(TAG, "--失败");

			dismissProgressDialog();
			onFailure(returnObject == null ? null : returnObject.getReturnValue());
		}
	}



	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// To skip this, setLoadDataOnCreate(false) must be called before this onCreate runs, for
		// example in a subclass's onCreate before it calls super.
		if(isLoadDataOnCreate())
			this.loadData();
	}
	
	public void showProgressDialog(String loadingText)
	{
		if(this.progressDialog == null)
			// 第一次显示时，需要重新创建新对象
			this.progressDialog = createProgressDialog(loadingText);
		else
		{
			// 之后刷新文字，并在已关闭时重新显示
			this.progressDialog.updateMessage(loadingText == null? getStringRes(R.string.general_data_loading): loadingText);
			if(!this.progressDialog.isShowing())
				this.progressDialog.show();
		}
	}

	public void setLoadDataOnCreate(boolean loadDataOnCreate)
	{
		this.loadDataOnCreate = loadDataOnCreate;
	}
}
