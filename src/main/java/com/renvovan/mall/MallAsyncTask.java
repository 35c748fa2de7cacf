/*
 * Runs one mall server request on a background thread and hands the reply to the subclass on the
 * UI thread. Subclasses build the request from the execute arguments (key, data and an optional
 * class name) and receive the reply together with the key.
 */
package com.renvovan.mall;

import android.app.Activity;
import android.os.AsyncTask;

import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.network.http.DataFromClient2;

import util.BitmapUtils;

/**
 * Android异步任务封装：组装请求并提交到商城服务端，结果交由子类回调处理.
 */
public abstract class MallAsyncTask extends AsyncTask<String, Integer, DataFromServer>
{
	private Activity activity = null;
	
	public MallAsyncTask(Activity activity)
	{
		this.activity = activity;
	}
	
	/** 用于记录请求的key（回调时原样传回） */
	private String requestKey;
	
	/**
	 * 请求数据组装方法.
	 * 
	 * @param newData
	 * @param clsName
	 * @return 返回组装好的请求参数
	 */
	protected abstract DataFromClient2 buildRequest(String newData, String clsName);
	/**
	 * 服务端请求结果回调方法.
	 * 
	 * @param result
	 * @param requestKey
	 */
	protected abstract void onDataResult(DataFromServer result, String requestKey);
	
    @Override
    protected DataFromServer doInBackground(String... params)
    {
    	// When no user is logged in, an error result is returned without building or sending a
    	// request.
    	if(!MallConfig.getInstance(this.activity).getConfig().isLoggedIn())
    		return BitmapUtils.createErrorResult();
    	
		// Stored for onPostExecute so the reply can be matched to its key, for example the cached
		// row to delete.
		this.requestKey = params[0];

		DataFromClient2 dataFromClient = this.buildRequest(params[1],
				params.length >= 3 ? params[2] : "");

		if (dataFromClient == null)
		{
			return BitmapUtils.createErrorResult();
		}

		return MallConfig.getInstance(this.activity).getConfig().getHttpService().sendRequest(dataFromClient);
    }
    
    @Override
    protected void onPostExecute(DataFromServer result)
    {
		this.onDataResult(result, requestKey);
    }
}
