/*
 * Builds the file name for an image to send from its MD5 hash, always with a ".jpg" suffix.
 */
package com.renvovan.rainbowchat.logic.chat_root.sendimg;

/**
 * 要发送的图片文件的命名规则。
 */
public class SendImageNamer {

	/**
	 * 以图片数据的MD5码构造图片文件名：{md5}.jpg（图片发送前都已压缩为JPEG）。
	 */
	public static String buildFileName(String md5)
	{
		return md5 + ".jpg";
	}
}
