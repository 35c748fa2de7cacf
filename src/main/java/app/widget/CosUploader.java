/*
 * Uploads a file to cloud object storage in two stages. First, a background task asks the app
 * backend for an upload configuration. The JSON reply is parsed into a CosBean holding the region,
 * the bucket and temporary credentials. That bean then feeds both the service config and
 * CosCredentialProvider, and a transfer manager uploads the file under "message/" plus the given
 * name. Progress, success and failure are reported through UploadCallback, and the callback may be
 * null.
 */
package app.widget;

import app.AppContext;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.util.AppLog;

import com.selsatec.android.widget.ProgressAsyncTask;
import com.selsatec.framework.dto.DataFromServer;
import com.google.gson.Gson;
import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.CosXmlServiceConfig;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.transfer.COSXMLTask;
import com.tencent.cos.xml.transfer.COSXMLUploadTask;
import com.tencent.cos.xml.transfer.TransferConfig;
import com.tencent.cos.xml.transfer.TransferManager;
import com.tencent.cos.xml.transfer.TransferState;
import com.tencent.cos.xml.transfer.TransferStateListener;
import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider;
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;
import com.tencent.qcloud.core.common.QCloudClientException;
import com.renvovan.rainbowchat.bean.CosBean;
import com.renvovan.rainbowchat.network.http.RainbowHttpApi;

import java.io.File;

public class CosUploader {

	/**
	 * Progress arrives on the SDK's listener thread, and success is delivered on the UI thread.
	 */
	public static interface UploadCallback {
		public void uploadProgress(long complete, long target, int progress);

		public void uploadSuc();

		public void uploadFail();

	}

	/**
	 * The context must be an Activity, because the success path casts it so it can post to the UI
	 * thread.
	 */
	public static void upload(final Context context, final String fileName, final File file, final UploadCallback callback) {
		new ProgressAsyncTask<String, Object, DataFromServer>(context, "") {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected DataFromServer doInBackground(String... params) {
				// 调用后台接口获取COS上传配置
				return RainbowHttpApi.queryDefaultAppList();
			}

			@Override
			protected void onPostExecuteImpl(Object result) {

				// The task result is read as the raw response text, and a null or empty reply goes
				// straight to uploadFail.
				String resultContentStr = (String) result;
				if (!TextUtils.isEmpty(resultContentStr)) {

					if (!TextUtils.isEmpty(resultContentStr)) {
						// 响应中含有临时密钥，不打印内容
						AppLog.logInfo("WY", "打印GET响应的数据");
						Gson gson = new Gson();
						// Gson fills the region, bucket, credentials and time fields of the bean
						// from the reply JSON.
						CosBean cosBean = gson.fromJson(resultContentStr, CosBean.class);

						if (cosBean != null) {
							AppLog.logVerbose("Upload", "cosBean.region = " + cosBean.region);

							AppLog.logVerbose("Upload", "cosBean.bucket = " + cosBean.bucket);

							String region = cosBean.region;
							String bucket = cosBean.bucket;

							/**
							 * 初始化 COS Service 服务
							 */
							CosXmlServiceConfig serviceConfig = new CosXmlServiceConfig.Builder()
									.setRegion(region)
									.isHttps(true) // 使用 HTTPS 请求
									.builder();
							/**
							 * 使用返回的临时密钥作为凭证
							 */
							CosCredentialProvider cosCredentialProvider = new CosCredentialProvider(cosBean);

							// The service is built on the application context, not the caller's
							// context, so it is not tied to the Activity.
							CosXmlService cosXmlService = new CosXmlService(AppContext.getContext(), serviceConfig, cosCredentialProvider);
							/**
							 * 初始化 transferManger 上传的实现类，底层是使用 cosxmlService 对象来实现
							 */

							TransferConfig transferConfig = new TransferConfig.Builder()
									.setDivisionForUpload(2 * 1024 * 1024)  // 设置大于等于多少字节采用分块上传
									.build();


							// With the 2 MiB threshold, a 2,097,152-byte file already goes in
							// parts, while one byte less is sent in a single request.
							TransferManager transferManager = new TransferManager(cosXmlService, transferConfig);

							String srcPath = file.getAbsolutePath();

							AppLog.logInfo("WY", "打srcPath据+ " + srcPath);
							// 上传任务
							final COSXMLTask uploadTask = transferManager.upload(bucket, "message/" + fileName, srcPath, null);

							// 设置上传进度回调
							uploadTask.setCosXmlProgressListener((long complete, long target) -> {

								AppLog.logVerbose("cos_upload", "聊天消息上传进度-------" + "complete:" + complete + "---" + "target:" + target);
								if (callback != null) {
									try {
										// This uses long arithmetic, so 1,500,000 of 3,000,000
										// bytes gives 50. The clamps keep the value in 0 to 100.
										// The catch absorbs the ArithmeticException raised when
										// target is 0, as well as any exception thrown by the
										// callback.
										int progress = (int) (complete * 100 / target);
										if (progress < 0) {
											progress = 0;
										}
										if (progress > 100) {
											progress = 100;
										}
										callback.uploadProgress(complete, target, progress);
									} catch (Exception e) {
									}

								}
							});
							// 设置上传结果回调
							uploadTask.setCosXmlResultListener(new CosXmlResultListener() {
								@Override
								public void onFail(CosXmlRequest request, @Nullable CosXmlClientException exception, @Nullable CosXmlServiceException serviceException) {
									// Only client-side exceptions are printed, and the callback is
									// called on the SDK's thread, not the UI thread.
									if (exception != null) {
										exception.printStackTrace();
									}
									if (callback != null) {
										callback.uploadFail();
									}
								}

								@Override
								public void onSuccess(CosXmlRequest request, CosXmlResult result) {
									// The upload counts as successful only if the SDK returns a
									// non-empty access URL; otherwise uploadFail is reported, also
									// on the UI thread.
									COSXMLUploadTask.COSXMLUploadTaskResult cosxmlResult = (COSXMLUploadTask.COSXMLUploadTaskResult) result;
									Activity activity = (Activity) context;
									activity.runOnUiThread(() -> {
										if (!TextUtils.isEmpty(cosxmlResult.accessUrl)) {

											// 上传结束，记录上传的下载地址
											AppLog.logVerbose("cos_upload", "聊天消息发送成功-------" + cosxmlResult.accessUrl.trim());
											if (callback != null) {
												callback.uploadSuc();
											}
											return;
										}
										if (callback != null) {
											callback.uploadFail();
										}
									});

								}
							});

							// 设置任务状态回调
							uploadTask.setTransferStateListener(new TransferStateListener() {
								@Override
								public void onStateChanged(TransferState state) {
									String modelName = state.name();
								}
							});
						}
					} else {
						if (callback != null) {
							callback.uploadFail();
						}
					}
				} else {
					if (callback != null) {
						callback.uploadFail();
					}
				}
			}
		}.execute();
	}

	/**
	 * Supplies the temporary credentials from the backend reply instead of fetching them itself.
	 */
	public static class CosCredentialProvider extends BasicLifecycleCredentialProvider {

		CosBean cosBean;

		public CosCredentialProvider(CosBean cosBean) {
			this.cosBean = cosBean;
		}

		@Override
		protected QCloudLifecycleCredentials fetchNewCredentials() throws QCloudClientException {
			try {
				if (cosBean != null) {
					String tmpSecretId = cosBean.credentials.tmpSecretId;
					String tmpSecretKey = cosBean.credentials.tmpSecretKey;
					String sessionToken = cosBean.credentials.sessionToken;
					long expiredTime = cosBean.expiredTime;
					long startTime = cosBean.startTime;
					return new SessionQCloudCredentials(tmpSecretId, tmpSecretKey, sessionToken, startTime, expiredTime);
				}
			} catch (Exception e) {
				throw new QCloudClientException(e.toString());
			}
			return null;
		}
	}
}
