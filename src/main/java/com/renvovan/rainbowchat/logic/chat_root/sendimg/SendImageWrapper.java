package com.renvovan.rainbowchat.logic.chat_root.sendimg;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.renvovan.rainbowchat.logic.chat_root.model.Message;
import com.selsatec.android.widget.WidgetUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import app.util.AppLog;
import app.util.IntentFactory;
import executor.BackgroundExecutor;

/**
 * 发送图片功能的封装：从相册选图、拍照、选视频，并处理这些子界面返回的结果。
 * <p>
 * 聊天界面中（toId不为null）选好的图片先复制到图片存放目录，再进入“预览并发送”界面；
 * 在表情管理（请求码1102）和意见反馈（请求码1103）界面中，图片复制后直接上传，
 * 上传完成后通过EventBus通知所在界面（"col_face2:"+图片地址 / "feed_back_img:"+图片地址）。
 */
public class SendImageWrapper
{
	private static final String TAG = SendImageWrapper.class.getSimpleName();

	/** 从相册选图的请求码 */
	private static final int REQUEST_CODE_CHOOSE_PHOTO = 1001;
	/** 拍照的请求码 */
	private static final int REQUEST_CODE_TAKE_PHOTO = 1002;
	/** 选择视频的请求码 */
	private static final int REQUEST_CODE_CHOOSE_VIDEO = 1098;
	/** 表情管理界面导入图片的请求码 */
	private static final int REQUEST_CODE_COLLECT_FACE = 1102;
	/** 意见反馈界面添加图片的请求码 */
	private static final int REQUEST_CODE_FEED_BACK = 1103;

	/** 拍照界面（支持拍照和录像，结果中以"_TAG"区分） */
	private static final String CAMERA_ACTIVITY = "com.renvovan.rainbowchat.logic.camera.CameraActivity";

	private Activity parentActivity = null;
	/** 图片要发给的好友uid或群id，不是聊天界面时为null */
	private String toId = null;
	/** 聊天类型，见 {@link com.renvovan.rainbowchat.Constants} */
	private String usedFor = null;

	/**
	 * @param parentActivity 所在界面，子界面的结果由它的onActivityResult转给 {@link #onParantActivityResult(int, int, Intent)}
	 * @param parentView 所在界面的根布局（可为null）
	 * @param toId 图片要发给的好友uid或群id，不是聊天界面时为null
	 * @param usedFor 聊天类型
	 */
	public SendImageWrapper(Activity parentActivity, View parentView, String toId, String usedFor)
	{
		this.parentActivity = parentActivity;
		this.toId = toId;
		this.usedFor = usedFor;
	}

	/**
	 * 从相册中选择一张图片。
	 */
	public void doChoosePhoto()
	{
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		parentActivity.startActivityForResult(intent, REQUEST_CODE_CHOOSE_PHOTO);
	}

	/**
	 * 打开拍照界面拍照（或录一段短视频）。
	 */
	public void doTakePhoto()
	{
		Intent intent = new Intent();
		intent.setClassName(parentActivity, CAMERA_ACTIVITY);
		// 拍摄结果的保存位置（拍照界面必须带上它）
		String dir = SendImageHelper.getSendPicSavedDirHasSlash(parentActivity);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, dir + UUID.randomUUID().toString() + ".jpg");
		parentActivity.startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
	}

	/**
	 * 从本地选择一个视频。
	 */
	public void choiceVideo()
	{
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
		parentActivity.startActivityForResult(intent, REQUEST_CODE_CHOOSE_VIDEO);
	}

	/**
	 * 处理选图/拍照子界面返回的结果，由所在界面的onActivityResult调用。
	 */
	public void onParantActivityResult(final int requestCode, int resultCode, Intent data)
	{
		if(resultCode != Activity.RESULT_OK || data == null)
			return;

		// 拍照界面录的是视频时由聊天界面自己处理
		String tag = data.getStringExtra("_TAG");
		if("video".equals(tag))
		{
			AppLog.logDebug(TAG, "【SendImage】拍照界面返回的是视频，这里不处理。");
			return;
		}

		final String srcPath = ("image".equals(tag) ? data.getStringExtra("_file_path") : null);
		final Uri srcUri = data.getData();
		if(srcPath == null && srcUri == null)
		{
			AppLog.logDebug(TAG, "【SendImage】返回结果中没有图片，requestCode=" + requestCode);
			return;
		}

		final String dir = SendImageHelper.getSendPicSavedDirHasSlash(parentActivity);
		if(dir == null)
		{
			WidgetUtils.showToast(parentActivity, "存储设备不可用，无法处理图片");
			return;
		}

		// 复制到图片存放目录（文件IO放到后台线程）
		final String fileName = UUID.randomUUID().toString() + ".jpg";
		final File destFile = new File(dir + fileName);
		BackgroundExecutor.executeIo(new Runnable() {
			@Override
			public void run()
			{
				final boolean copied = copyImage(srcPath, srcUri, destFile);
				BackgroundExecutor.runOnMain(new Runnable() {
					@Override
					public void run()
					{
						if(!copied)
							WidgetUtils.showToast(parentActivity, "读取图片失败,请重试");
						else
							afterImageCopied(requestCode, fileName, destFile);
					}
				});
			}
		});
	}

	private void afterImageCopied(int requestCode, final String fileName, File imageFile)
	{
		if(requestCode == REQUEST_CODE_COLLECT_FACE || requestCode == REQUEST_CODE_FEED_BACK)
		{
			final String eventPrefix = (requestCode == REQUEST_CODE_COLLECT_FACE ? "col_face2:" : "feed_back_img:");
			SendImageHelper.processImageUpload(parentActivity, fileName, imageFile.getAbsolutePath(), new Message.SendStatusSecondaryResult() {
				@Override
				public void processing() {
				}

				@Override
				public void processOk() {
					EventBus.getDefault().post(eventPrefix + SendImageHelper.getListImageDownloadURL(fileName, true));
				}

				@Override
				public void processFaild() {
					WidgetUtils.showToast(parentActivity, "图片上传失败,请重试");
				}
			});
		}
		else
		{
			// 聊天界面：进入预览界面，由用户确认后压缩并发送
			parentActivity.startActivity(IntentFactory.newPreviewAndSendIntent(parentActivity
					, 0, imageFile.getAbsolutePath(), toId, usedFor));
		}
	}

	private boolean copyImage(String srcPath, Uri srcUri, File destFile)
	{
		InputStream in = null;
		OutputStream out = null;
		try
		{
			in = (srcPath != null ? new FileInputStream(srcPath) : parentActivity.getContentResolver().openInputStream(srcUri));
			if(in == null)
				return false;
			out = new FileOutputStream(destFile);
			byte[] buf = new byte[8192];
			int len;
			while((len = in.read(buf)) != -1)
				out.write(buf, 0, len);
			return true;
		}
		catch (Exception e)
		{
			AppLog.logError(TAG, "【SendImage】复制图片失败：" + e.getMessage());
			return false;
		}
		finally
		{
			try { if(in != null) in.close(); } catch (Exception e) { }
			try { if(out != null) out.close(); } catch (Exception e) { }
		}
	}
}
