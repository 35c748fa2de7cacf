/*
 * Uploads one file in numbered chunks over HTTP POST, each sent as a multipart form holding the
 * file slice and its metadata. A Builder supplies the id, URL, path, MD5 and starting chunk. run()
 * sizes the chunks, reads each slice with readChunk, posts it synchronously and moves to the next
 * chunk on a 2xx response. After each chunk and at the end it posts uploadStatus and
 * calcProgress() to a main-thread Handler, which maps the status to an UploadListener callback.
 * run() blocks on the network, so it belongs on a worker thread.
 */
package com.renvovan.rainbowchat.network.http.bigfile;

import app.AppContext;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;

import app.util.AppLog;
import text.StringUtils;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class BigFileUploader implements Runnable
{
	/**
	 * Computed once when the class loads; multipartType is the content type of each chunk's file
	 * part, while MultipartBody.Builder makes its own boundary for the request.
	 */
	static String boundary = "----------" + System.currentTimeMillis();
	public static final MediaType multipartType = MediaType.parse("multipart/form-data;boundary=" + boundary);
	private final static String TAG = BigFileUploader.class.getSimpleName();

	private Builder config;
	private OkHttpClient httpClient;
	private UploadListener listener;
	private String filePath;
	private String fileName;
	private String url;
	private String id;
	private HashMap<String, String> extraParams;

	//  正在上传的文件ID
	private String fileMd5;
	/**
	 * Number of chunks, set by run() from the file size.
	 */
	private int chunkCount;
	/**
	 * 1-based index of the next chunk to send; it starts from the builder's chunk, so an upload
	 * can resume mid-file.
	 */
	private int currentChunk;

	// 控制上传状态：-1 出错，1 上传中，2 暂停，3 成功
	private int uploadStatus;

	/**
	 * HTTP code of the last failed chunk response; stays 0 for failures of any other kind.
	 */
	private int errorCode;

	/**
	 * Adds each entry as its own plain-text form part; a null or empty map adds nothing.
	 */
	private void addFormParams(MultipartBody.Builder builder, Map<String, String> requestBody)
	{
		if (requestBody == null || requestBody.isEmpty())
		{
			return;
		}
		for (String key : requestBody.keySet())
		{
			builder.addPart(Headers.of("Content-Disposition", "form-data; name=\"" + key + "\""),
					RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), requestBody.get(key)));
		}
	}

	// 计算当前上传进度
	private int calcProgress()
	{
		int progress = 0;
		// Uses the index before it advances: with 5 chunks, after chunk 2 the result is 2/5 = 40;
		// once currentChunk reaches chunkCount it is 100, and a chunkCount of 0 also gives 100.
		if (currentChunk >= chunkCount) progress = 100;
		else {
			double temp = chunkCount * 1.0;
			if (temp > 0) {
				progress = (int) ((currentChunk * 1.0 / temp) * 100);
			}
		}
		return progress;
	}

	Handler handler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			int progress = msg.arg1;
			// msg.what is uploadStatus at send time, so the branch matches that state; the other
			// values are read from the fields when the message is handled, and listener must be
			// set before run() sends anything.
			switch (msg.what)
			{
				case -1:
					listener.onError(fileName, fileMd5, filePath, errorCode, currentChunk, chunkCount);
					break;
				case 2:
					listener.onPause(fileName, fileMd5, filePath, currentChunk, chunkCount);
					break;
				case 1:
					listener.onUploading(fileName, fileMd5, filePath, progress, currentChunk, chunkCount);
					break;
				case 3:
					listener.onUploadSuccess(fileName, fileMd5, filePath, currentChunk, chunkCount);
					break;
			}
		}
	};

	// 获取进度后，回调前台主线程 更新进度
	private void sendProgress(int progress)
	{
		Message msg = new Message();
		// A status of 0, or any value other than -1, 1, 2 or 3, matches no case in handleMessage
		// and is dropped.
		msg.what = uploadStatus;
		msg.arg1 = progress;
		handler.sendMessage(msg);
	}

	/**
	 * Opens the file afresh for each chunk and reads up to chunkSize bytes from pos; the last
	 * chunk is trimmed, e.g. a 300000-byte file with 256000-byte chunks gives 44000 bytes for
	 * chunk 2. Returns null at end of file, on any exception or on OutOfMemoryError, and run()
	 * treats null as failure.
	 */
	private static byte[] readChunk(long pos, File file, int chunkSize)
	{
		RandomAccessFile in = null;
		byte[] data = new byte[chunkSize];
		try
		{
			in = new RandomAccessFile(file, "r");
			in.seek(pos);
			int read = in.read(data);
			if (read == -1)
			{
				return null;
			}
			else if (read != chunkSize)
			{
				byte[] temp = new byte[read];
				System.arraycopy(data, 0, temp, 0, read);
				return temp;
			}
			else
			{
				return data;
			}
		}
		catch (Exception ignored)
		{
			AppLog.logDebug(TAG, ignored.getMessage());
			return null;
		}
		catch (OutOfMemoryError e)
		{
			AppLog.logDebug(TAG, e.getMessage());
			return null;
		}
		finally
		{
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (Exception ignored)
				{
					AppLog.logDebug(TAG, ignored.getMessage());
				}
			}
		}
	}

	public String getFileName()
	{
		return fileName;
	}

	public String getId()
	{
		// An empty id falls back to the URL and is stored, so later calls return the same value.
		if (TextUtils.isEmpty(id))
		{
			id = url;
		}
		return id;
	}

	public int getUploadStatus()
	{
		return uploadStatus;
	}

	public String getUrl()
	{
		return url;
	}

	public void setConfig(Builder config)
	{
		this.config = config;
	}

	public void setListener(UploadListener listener)
	{
		this.listener = listener;
	}

	/**
	 * 按分块以post请求方式上传文件。
	 */
	@Override
	public void run()
	{
		try
		{
			// currentChunk < 1 is rejected because chunks are numbered from 1; the exception is
			// caught below and reported as status -1.
			if (StringUtils.isEmpty(id, true) || StringUtils.isEmpty(url, true)
					|| StringUtils.isEmpty(fileName, true)
					|| StringUtils.isEmpty(filePath, true)
					|| StringUtils.isEmpty(fileMd5, true) || currentChunk < 1)
			{
				String params = "[id=" + id + ", url=" + url + ", fileName=" + fileName + ", filePath=" + filePath + ", fileMd5=" + fileMd5 + ", chunck=" + currentChunk + "]";
				AppLog.logInfo(TAG, "【大文件上传】各参数值：" + params);
				throw new IllegalArgumentException("【大文件上传】无效的参数：" + params);
			}

			// 要上传的大文件
			File targetFile = new File(filePath);
			if (targetFile.length() <= 0)
			{
				throw new IllegalArgumentException("无效的文件大小：" + "fileName=" + fileName + ", filePath=" + filePath + ", id=" + id);
			}

			// 本次上传要分块的数目（文件大于2M时每块1M，否则每块256000字节）
			int toChunkSize;
			// Files over 2097152 bytes use 1048576-byte chunks, others 256000-byte chunks.
			if (targetFile.length() > 2097152L)
			{
				toChunkSize = 1048576;
			}
			else
			{
				toChunkSize = 256000;
			}
			// Ceiling division: a 5000000-byte file gives 4 full 1048576-byte chunks plus a
			// partial one, so 5; a 512000-byte file divides evenly into 2.
			if (targetFile.length() % toChunkSize == 0)
			{
				chunkCount = (int) (targetFile.length() / toChunkSize);
			}
			else
			{
				chunkCount = (int) (targetFile.length() / toChunkSize + 1); // 最后一片
			}
			AppLog.logInfo(TAG, "【大文件上传】本文要上传的文件：" + filePath
					+ "，文件大小："
					+ targetFile.length()
					+ ", 分块数：" + chunkCount
					+ ", 默认每块大小："
					+ toChunkSize);

			// 按分块上传文件（循环正常结束即视为上传完成）
			boolean isUploadOK = true;
			// Runs until the last chunk is sent or the status is 2 or -1; a status of 2 or -1 from
			// the builder skips the loop, because status is set to 1 only inside it.
			while (!(currentChunk > chunkCount || uploadStatus == 2 || uploadStatus == -1))
			{
				uploadStatus = 1;

				// 读取用户信息
				RosterElementEntity entity = AppContext.getInstance().getLocalUserInfo();

				// 构建Http请求参数（其中包括当前要上传的文件分片的字节数据额）
				Map<String, String> requestParamsMap = new HashMap<String, String>();
				requestParamsMap.put("name", fileName);
				requestParamsMap.put("chunks", "" + chunkCount);
				requestParamsMap.put("chunk", "" + currentChunk);
				requestParamsMap.put("totalLength", "" + targetFile.length());
				// 文件的MD5码（如有）
				if(this.fileMd5 != null && this.fileMd5.length() > 0)
					requestParamsMap.put("totalFileMd5", this.fileMd5);
				// Without local user info, the token and user_uid fields are left out.
				if (entity != null)
				{
					requestParamsMap.put("token", entity.getToken());
					requestParamsMap.put("user_uid", entity.getUser_uid());
				}
				if (extraParams != null)// 额外的业务参数
				{
					// Extra entries are added last and replace any standard key with the same
					// name.
					for (String key : extraParams.keySet())
					{
						requestParamsMap.put(key, extraParams.get(key));
					}
				}

				// 本次分块上传的字节数据
				long from = (long) (currentChunk - 1) * toChunkSize;
				// Offset of the 1-based chunk: chunk 3 with 1048576-byte chunks starts at 2 *
				// 1048576 = 2097152.
				byte[] dataChunk = readChunk(from, targetFile, toChunkSize);
				if (dataChunk != null)
				{
					// 构建http请求的body
					MultipartBody.Builder bodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
					addFormParams(bodyBuilder, requestParamsMap);	// 文件以外的普通单值参数
					RequestBody fileBody = RequestBody.create(multipartType, dataChunk); // 文件本身用二进制流方式体现哦
					bodyBuilder.addFormDataPart("mFile", fileName, fileBody);
					RequestBody body = bodyBuilder.build();
					// 目标URL
					final String UPLOAD_FILE_URL = url;
					// 以post方式构造待请求的URL
					Request request = new Request.Builder().url(UPLOAD_FILE_URL).post(body).build();
					// 创建请求调用
					Call call = httpClient.newCall(request);
					// 执行上传操作（此方法内部同步方式进行上传）
					Response resp = call.execute();
					boolean success = resp.isSuccessful();
					// The body is read before the status is checked, so it is available to both
					// log lines.
					String respString = resp.body().string();
					if (success)
					{
						AppLog.logInfo(TAG, "【大文件上传】"+"大文件第" + currentChunk + "\"块\"上传成功完成。" + "(code=" + resp.code() + ",result=" + respString + ")");
						// 发送进度信息
						int progress = calcProgress();
						// Progress is sent before currentChunk advances, so it counts the chunks
						// finished so far.
						sendProgress(progress);
						// 此块上传完毕，切换至下一块
						currentChunk += 1;
					}
					else
					{
						AppLog.logError(TAG, "【大文件上传】"+"大文件上传失败：" + "(code=" + resp.code() + ",result=" + respString + ")");
						uploadStatus = -1;
						// errorCode carries the HTTP status code to onError.
						errorCode = resp.code();
						// 发送进度信息
						int progress = calcProgress();
						sendProgress(progress);

						// 终止本次上传
						isUploadOK = false;
						break;
					}
				}
				else
				{
					// 未能读取到分块数据，终止本次上传
					isUploadOK = false;
					// A null chunk leaves the status at 1 with isUploadOK false, so the failure
					// branch below sets it to -1.
					break;
				}
			}

			// The closing message is chosen here: pause, success (status 3 with progress 100) or
			// failure (-1); an HTTP failure has already sent one -1 message inside the loop and
			// also reaches the failure branch.
			if (uploadStatus == 2)
			{
				// 暂停的情况
				int progress = calcProgress();
				sendProgress(progress);
			}
			else if(isUploadOK && uploadStatus != -1 && currentChunk > chunkCount)
			{
				AppLog.logInfo(TAG, "【大文件上传】" + "【！成功完成】文件" + fileName + "上传完成，"
						+ "chunck=" + (currentChunk-1)
						+ ", chuncks=" + chunkCount
						+ ", uploadStatus=" + uploadStatus
				);

				// 传完了的，就把状态设置为"成功"态吧
				uploadStatus = 3;

				// 发送进度信息
				int progress = calcProgress();
				sendProgress(progress);
			}
			else
			{
				// fail的情况
				AppLog.logDebug(TAG, "【大文件上传】" + "【！失败中断】文件" + fileName + "上传失败，"
						+ "chunck=" + (currentChunk-1)
						+ ", chuncks=" + chunkCount
						+ ", uploadStatus=" + uploadStatus
				);
				uploadStatus = -1;

				// 发送进度信息
				int progress = calcProgress();
				sendProgress(progress);
			}
		}
		catch (Exception e)
		{
			AppLog.logError(TAG, "【大文件上传】大文件上传中出错了，原因：" + e.getMessage());

			// Also covers the argument checks above and network IOExceptions; errorCode is not
			// updated, so onError shows the last HTTP failure code or 0.
			uploadStatus = -1;
			// 发送进度信息
			int progress = calcProgress();
			sendProgress(progress);

			AppLog.logDebug(TAG, e.getMessage());
		}
	}

	private BigFileUploader(Builder builder)
	{
		this.config = builder;
		// Each uploader gets its own OkHttpClient with default settings.
		this.httpClient = new OkHttpClient();
		this.id = config.id;
		this.url = config.url;
		this.fileName = config.fileName;
		this.filePath = config.filePath;
		this.fileMd5 = config.fileMd5;

		this.extraParams = config.extraParams;

		this.uploadStatus = config.status;
		// The builder's chunk is the starting chunk; the default of 0 makes run() fail its checks.
		this.currentChunk = config.chunk;
		this.setListener(config.listener);
	}

	/**
	 * extraParams has no setter and stays null. run() rejects a chunk of 0 or a null filePath
	 * or fileMd5, so setChunk, setFilePath and setFileMd5 must be called.
	 */
	public static class Builder
	{

		/**
		 * 0 matches none of the status codes that run() or the handler act on.
		 */
		private int status = 0;
		private String fileName;
		private String filePath;
		private String url;
		private String id;
		private String fileMd5;
		private HashMap<String, String> extraParams;
		private int chunk;
		private UploadListener listener;

		public BigFileUploader build()
		{
			return new BigFileUploader(this);
		}

		public Builder setFileName(String fileName)
		{
			this.fileName = fileName;
			return this;
		}

		public Builder setId(String id)
		{
			this.id = id;
			return this;
		}

		public Builder setStatus(int status)
		{
			this.status = status;
			return this;
		}

		public Builder setUrl(String url)
		{
			this.url = url;
			return this;
		}

		public Builder setFilePath(String filePath)
		{
			this.filePath = filePath;
			return this;
		}

		public Builder setFileMd5(String fileMd5)
		{
			this.fileMd5 = fileMd5;
			return this;
		}

		public Builder setChunk(int chunk)
		{
			this.chunk = chunk;
			return this;
		}

		public Builder setListener(UploadListener listener)
		{
			this.listener = listener;
			return this;
		}

	}
}
