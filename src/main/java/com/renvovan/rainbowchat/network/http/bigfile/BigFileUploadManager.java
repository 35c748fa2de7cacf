/*
 * Keeps a map of BigFileUploader instances keyed by task id and reports whether one is uploading.
 * Looking up an unknown id through getOrCreateTask or isUploading creates and stores an empty
 * uploader, so that id is known from then on. The constructor also prepares an OkHttpClient with
 * 1000-second timeouts, a 20-thread pool and a futures map.
 */
package com.renvovan.rainbowchat.network.http.bigfile;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.Observer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class BigFileUploadManager
{
	/**
	 * Static, so each new manager replaces the context for every instance.
	 */
	private static Context appContext = null;

	private Observer observer = null;
	private Map<String, BigFileUploader> uploaders = null;
	private Map<String, Future> futures = null;
	private ExecutorService executor;

	// 上传线程池的线程数
	private int threadCount = 20;

	public BigFileUploadManager(Context context)
	{
		appContext = context;
		initHttpClient();
		executor = Executors.newFixedThreadPool(threadCount);
		futures = new HashMap<String, Future>();
		uploaders = new HashMap<String, BigFileUploader>();
	}

	private void initHttpClient()
	{
		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		builder.connectTimeout(1000, TimeUnit.SECONDS);// 设置连接超时时间
		builder.readTimeout(1000, TimeUnit.SECONDS);// 设置读取超时时间
		builder.writeTimeout(1000, TimeUnit.SECONDS); // 设置写入超时时间
		this.httpClient = builder.build();
	}

	private OkHttpClient httpClient;

	/**
	 * 判断大文件是否正在上传
	 */
	private boolean isTaskUploading(BigFileUploader task)
	{
		boolean flag = false;
		// 1 表示上传中
		if(task != null && task.getUploadStatus() == 1)
		{
			flag = true;
		}
		return flag;
	}

	private BigFileUploader configureTask(BigFileUploader task)
	{
		// Builds a config from the task's own status, name, URL and id; getId() falls back to the
		// URL when no id is set.
		BigFileUploader.Builder builder = new BigFileUploader.Builder().setStatus(task.getUploadStatus())
				.setFileName(task.getFileName()).setUrl(task.getUrl()).setId(task.getId());
		task.setConfig(builder);
		return task;
	}

	public Observer getObserver()
	{
		return observer;
	}

	public BigFileUploader getOrCreateTask(String taskId)
	{
		BigFileUploader task = uploaders.get(taskId);
		if(task == null)
		{
			// The taskId is only the map key: this uploader has status 0, null name and URL, and
			// chunk 0, which run() rejects.
			task = new BigFileUploader.Builder().build();
			task = configureTask(task);
			uploaders.put(taskId, task);
		}
		return task;
	}

    public boolean isUploading(String taskId)
    {
        boolean flag = false;
        // Creates the task if it is absent, so asking about an unknown id registers one that
        // reports status 0, not uploading.
        BigFileUploader task = getOrCreateTask(taskId);
    	
        if (isTaskUploading(task))
            flag = true;

        return flag;
    }

    public void setObserver(Observer observer)
    {
        this.observer = observer;
    }

}
