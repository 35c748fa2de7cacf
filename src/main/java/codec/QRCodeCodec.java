package codec;

import android.graphics.Bitmap;

import com.king.zxing.util.CodeUtils;

/**
 * 二维码的生成与识别（基于zxing-lite）。
 */
public class QRCodeCodec
{
	/**
	 * 生成二维码图片。
	 *
	 * @param content 二维码内容
	 * @param size 图片边长（像素）
	 * @param logo 中间的Logo图片，null表示不加Logo
	 */
	public static Bitmap createQRCode(String content, int size, Bitmap logo)
	{
		return logo == null ? CodeUtils.createQRCode(content, size) : CodeUtils.createQRCode(content, size, logo);
	}

	/**
	 * 识别二维码图片，识别不出时返回null。
	 */
	public static String parseQRCode(Bitmap bitmap)
	{
		return CodeUtils.parseQRCode(bitmap);
	}
}
