/*
 * Uploads a report of an applet open failure through RainbowHttpApi while ProgressAsyncTask shows
 * the general loading text. The report carries the applet id, name, version, report type and
 * detail. The constructor logs the start time. doInBackground ignores its arguments and sends the
 * five stored fields, and onPostExecuteImpl only logs the result or "null".
 */
package app.remote;

import android.content.Context;

import com.selsatec.android.widget.ProgressAsyncTask;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.network.http.RainbowHttpApi;

import app.util.AppLog;

/**
 * 小程序打开错误时的上报异步任务实现类
 */
public class ReportAppletOpenErrorTask extends ProgressAsyncTask<Object, Integer, DataFromServer> {

	private final String appletId;
	private final String appletName;
	private final String appletVersion;
	private final String reportType;
	private final String errorDetail;

	public ReportAppletOpenErrorTask(Context context, String appletId, String appletName, String appletVersion,
			String reportType, String errorDetail) {
		// Needs a non-null context, since the loading string is resolved from it before any field
		// is set.
		super(context, context.getString(R.string.general_loading));

		this.appletId = appletId;
		this.appletName = appletName;
		this.appletVersion = appletVersion;
		this.reportType = reportType;
		this.errorDetail = errorDetail;

		AppLog.logVerbose("ReportAppletOpenError", "开始时间：" + System.currentTimeMillis());
	}

	@Override
	protected void onPostExecuteImpl(Object result) {
		AppLog.logVerbose("ReportAppletOpenError", result == null ? "null" : result.toString());
	}

	/* @param voids 未使用 */
	@Override
	protected DataFromServer doInBackground(Object... voids) {
		return RainbowHttpApi.uploadDeviceAppState(appletId, appletName, appletVersion, reportType, errorDetail);
	}
}
