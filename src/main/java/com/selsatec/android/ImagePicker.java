/*
 * Opens the system gallery to pick an image, falling back to the generic content picker when no
 * app handles ACTION_PICK.
 */
package com.selsatec.android;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

/**
 * 从系统相册选择图片。
 */
public class ImagePicker
{
	/**
	 * 打开系统相册选图，结果（data.getData()为图片Uri）回到 activity 的 onActivityResult(requestCode, ...)。
	 */
	public static void pickFromAlbum(Activity activity, int requestCode)
	{
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		// resolveActivity returns null when no installed app matches the intent; starting it
		// anyway would throw ActivityNotFoundException.
		if (intent.resolveActivity(activity.getPackageManager()) == null)
		{
			// 没有相册应用时改用通用的内容选择器
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			// OPENABLE limits results to Uris that can be opened as streams through the
			// ContentResolver.
			intent.addCategory(Intent.CATEGORY_OPENABLE);
		}
		activity.startActivityForResult(intent, requestCode);
	}
}
