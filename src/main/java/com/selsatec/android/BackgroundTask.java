package com.selsatec.android;

import android.os.AsyncTask;

/**
 * 通用后台任务基类：doInBackground() 在后台线程执行，onPreExecute()/onPostExecute()
 * 在UI线程执行，由 execute(...) 启动。
 */
public abstract class BackgroundTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result>
{
}
