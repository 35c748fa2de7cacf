/*
 * Shows a chosen photo and, on confirmation, uploads its bytes and then registers the upload as a
 * resource of the given type. The work runs in a LoadingTask: postFile sends the file, then
 * uploadResourceInfo records it. The screen closes from onPostExecuteImpl with RESULT_OK, which
 * makes the album screen reload when it opened this one for an upload.
 */
package com.renvovan.rainbowchat.logic.profile.photo;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.UrlConfig;
import com.renvovan.rainbowchat.network.http.RainbowHttpApi;
import com.selsatec.android.IntentExtras;
import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.android.widget.LoadingTask;
import com.selsatec.framework.dto.DataFromServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import app.AppContext;

/**
 * 预览选中的照片，确认后上传到个人相册。
 * <p>
 * 参数由{@link app.util.IntentFactory#newPreviewAndUploadIntent}按位置写入：0 资源类型，1 照片本地路径。
 */
public class PreviewAndUploadActivity extends ActivityRoot
{
	private int resType = 0;
	private String photoPath = null;

	@Override
	protected void initDataFromIntent()
	{
		ArrayList<Object> extras = IntentExtras.parseExtras(getIntent());
		resType = (Integer)extras.get(0);
		photoPath = (String)extras.get(1);
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		setContentView(R.layout.main_more_profile_photo_upload);
		setTitle("上传照片");
		((ImageView)findViewById(R.id.main_more_profile_photo_upload_imageView)).setImageBitmap(BitmapFactory.decodeFile(photoPath));
	}

	@Override
	protected void initListeners()
	{
		findViewById(R.id.main_more_profile_photo_upload_submitBtn).setOnClickListener(v -> upload());
	}

	private void upload()
	{
		final String uid = AppContext.getInstance().getLocalUserInfo().getUser_uid();
		// 新资源的id取"uid_时间戳"，文件名为id加扩展名
		final String resourceId = uid + "_" + System.currentTimeMillis();
		// The name combines the owner uid and the current milliseconds. For example, uid u1 at
		// time t gives resource id "u1_t" and file "u1_t.jpg", so repeated uploads by one user get
		// different names.
		final String fileName = resourceId + ".jpg";
		new LoadingTask<String, Integer, DataFromServer>(this, "正在上传...")
		{
			@Override
			protected DataFromServer doInBackground(String... params)
			{
				try
				{
					// Sending the file and registering it are two calls in sequence. A failed send
					// returns a failure result, and the registration is skipped.
					postFile(UrlConfig.getBinaryDownloadUrl() + "?action=photo_u&user_uid=" + uid + "&file_name=" + fileName, new File(photoPath));
				}
				catch (Exception e)
				{
					DataFromServer dfs = new DataFromServer();
					dfs.setSuccess(false);
					dfs.setReturnValue("照片上传失败：" + e.getMessage());
					return dfs;
				}
				// 文件上传后登记为本人的相册资源
				return RainbowHttpApi.uploadResourceInfo(resourceId, fileName, String.valueOf(resType));
			}

			@Override
			protected void onPostExecuteImpl(Object result)
			{
				setResult(Activity.RESULT_OK);
				finish();
			}
		}.execute();
	}

	/**
	 * Streams the file as a raw application/octet-stream POST body in 8 KB chunks. The status code
	 * is read before the connection is released. A status other than 200 throws only after
	 * disconnect, so the connection is closed on every path.
	 */
	private static void postFile(String url, File file) throws Exception
	{
		HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
		int code;
		try
		{
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			try(InputStream in = new FileInputStream(file); OutputStream out = conn.getOutputStream())
			{
				byte[] buf = new byte[8192];
				int n;
				while((n = in.read(buf)) != -1)
					out.write(buf, 0, n);
			}
			code = conn.getResponseCode();
		}
		finally
		{
			conn.disconnect();
		}
		if(code != HttpURLConnection.HTTP_OK)
			throw new Exception("HTTP " + code);
	}
}
