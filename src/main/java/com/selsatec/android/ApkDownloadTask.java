/*
 * Downloads a new APK version and opens the system installer on it. start() checks the URL, picks
 * a save folder, then runs an anonymous HttpFileDownloader.DownloadTask whose UI-thread callbacks
 * drive an optional progress dialog. On success, install() builds a view intent for the APK. On
 * Android 7.0 and later it first finds a FileProvider authority in the manifest. A toast tells the
 * user when the download fails or no installer can be started.
 */
package com.selsatec.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.util.AppLog;

import java.io.File;

/**
 * 新版本APK的下载与安装：显示下载进度，下载完成后调起系统安装界面。
 */
public class ApkDownloadTask
{
	private static final String TAG = ApkDownloadTask.class.getSimpleName();

	private final Context context;
	private final String versionCode;
	private final long fileSize;
	private final String apkURL;

	/**
	 * @param context     上下文（Activity时会显示下载进度框）
	 * @param versionCode 新版本的版本号（用于命名下载的文件）
	 * @param fileSize    APK文件的字节数（用于计算进度）
	 * @param apkURL      APK的下载地址
	 */
	public ApkDownloadTask(Context context, String versionCode, long fileSize, String apkURL)
	{
		this.context = context;
		this.versionCode = versionCode;
		this.fileSize = fileSize;
		this.apkURL = apkURL;
	}

	/**
	 * 开始下载（异步）。地址为空或保存目录不可用时抛出异常。
	 */
	public void start() throws Exception
	{
		// A URL made only of spaces counts as empty, so the check fails here rather than later on
		// the background thread.
		if (apkURL == null || apkURL.trim().length() == 0)
			throw new IllegalArgumentException("新版APK的下载地址为空！");
		// getExternalCacheDir() returns null when external storage is unavailable, and then the
		// internal cache folder is used; files go into its "apk" subfolder.
		File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
		if (dir == null)
			throw new IllegalStateException("没有可用的APK保存目录！");
		final File apkDir = new File(dir, "apk");

		// A ProgressDialog needs an Activity window, so any other Context gets no dialog, and
		// every callback skips it through its null check.
		final ProgressDialog progressDialog = (context instanceof Activity) ? new ProgressDialog(context) : null;
		HttpFileDownloader.DownloadTask task = new HttpFileDownloader.DownloadTask(context, apkURL, apkDir.getAbsolutePath())
		{
			@Override
			protected void onPreExecute()
			{
				if (progressDialog != null)
				{
					progressDialog.setTitle("版本更新");
					progressDialog.setMessage("新版本下载中，请稍候...");
					progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					progressDialog.setMax(100);
					progressDialog.setCancelable(false);
					progressDialog.show();
				}
			}

			@Override
			protected void onProgressUpdate(Integer... values)
			{
				if (progressDialog != null)
					progressDialog.setProgress(values[0]);
			}

			@Override
			protected void onPostExecute_onSucess(String savedFilePath)
			{
				dismiss(progressDialog);
				AppLog.logInfo(TAG, "新版APK下载完成：" + savedFilePath);
				if (!install(context, new File(savedFilePath)))
					Toast.makeText(context, "无法打开安装程序，安装包位于：" + savedFilePath, Toast.LENGTH_LONG).show();
			}

			@Override
			protected void onPostExecute_onException(Exception e)
			{
				dismiss(progressDialog);
				AppLog.logError(TAG, "新版APK下载失败：" + e.getMessage());
				Toast.makeText(context, "新版本下载失败，请稍后再试！", Toast.LENGTH_LONG).show();
			}
		};
		// These fields must be set before execute(), because doInBackground reads them. For
		// example, package "a.b" with versionCode "12" saves as "a.b_12.apk". A fileSize of 0 or
		// less makes the downloader use the server's Content-Length.
		task.fileName = context.getPackageName() + "_" + versionCode + ".apk";
		task.totalLength = fileSize;
		// Returns at once; the result arrives later in onPostExecute_onSucess or
		// onPostExecute_onException on the UI thread.
		task.execute();
	}

	/**
	 * 调起系统安装界面。Android 7.0及以上通过本应用在清单中声明的FileProvider提供Uri。
	 *
	 * @return 是否成功调起
	 */
	private static boolean install(Context context, File apk)
	{
		try
		{
			Uri uri;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			{
				String authority = null;
				PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);
				if (pi.providers != null)
				{
					// Takes the first provider of this package whose class name ends in
					// "FileProvider", and uses its authority.
					for (ProviderInfo p : pi.providers)
					{
						if (p.name != null && p.name.endsWith("FileProvider"))
						{
							authority = p.authority;
							break;
						}
					}
				}
				if (authority == null)
				{
					AppLog.logError(TAG, "清单中没有声明FileProvider，无法安装" + apk);
					return false;
				}
				uri = FileProvider.getUriForFile(context, authority, apk);
			}
			else
			{
				uri = Uri.fromFile(apk);
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			// The read grant lets the installer open the content Uri. NEW_TASK is needed because
			// context may not be an Activity.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return true;
		}
		catch (Exception e)
		{
			AppLog.logError(TAG, "调起安装程序失败：" + e.getMessage());
			return false;
		}
	}

	private static void dismiss(ProgressDialog dialog)
	{
		// dismiss() can throw once the dialog's window is gone, and that case is swallowed here.
		try
		{
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
		}
		catch (Exception e)
		{
			// 界面已关闭时忽略
		}
	}
}
