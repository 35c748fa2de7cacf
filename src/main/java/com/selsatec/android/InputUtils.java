/*
 * Static helpers for Android UI and system tasks. They cover showing and hiding the soft keyboard,
 * copying to the clipboard, opening a browser, formatting resource strings, counts and durations,
 * reading the app name and manifest meta-data, file MD5, video first frames and saving bitmaps to
 * the gallery. Most methods return early or return null or false on a null context or a failed
 * system service and log the cause. Many methods are plain aliases that call one main method.
 */
package com.selsatec.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.Locale;

import app.util.AppLog;

/**
 * 输入与系统相关的常用工具方法：软键盘、剪贴板、字符串格式化、文件MD5、邮箱校验等。
 */
public class InputUtils
{
	private final static String TAG = InputUtils.class.getSimpleName();

	//------------------------------------------------------------------------------ 软键盘

	/**
	 * 隐藏软键盘。
	 *
	 * @param view 当前输入组件，为null时使用Activity的窗口
	 */
	public static void hideSoftInput(Context context, View view)
	{
		if (context == null)
			return;
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm == null)
			return;
		// hideSoftInputFromWindow needs a window token. A view not yet attached has none, so the
		// Activity's decor view token is used instead.
		android.os.IBinder token = view != null ? view.getWindowToken() : null;
		if (token == null && context instanceof Activity && ((Activity) context).getWindow() != null)
			token = ((Activity) context).getWindow().getDecorView().getWindowToken();
		// With no token at all, nothing is hidden and no error is logged.
		if (token != null)
			imm.hideSoftInputFromWindow(token, 0);
	}

	/**
	 * 同{@link #hideSoftInput(Context, View)}。
	 */
	public static void hideKeyboard(Context context, View view)
	{
		hideSoftInput(context, view);
	}

	/**
	 * 让输入组件获得焦点并弹出软键盘（组件尚未显示到窗口时，等其显示后再弹出）。
	 */
	public static void showSoftInput(Context context, final View view)
	{
		if (context == null || view == null)
			return;
		final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm == null)
			return;
		view.requestFocus();
		// showSoftInput returns false when the view can't take input yet, for example before it is
		// attached to a window. One retry is then posted 200 ms later, and its result is not
		// checked.
		if (!imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT))
		{
			// 组件可能还未挂到窗口上，稍后再试一次
			view.postDelayed(() -> {
				view.requestFocus();
				imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
			}, 200);
		}
	}

	/**
	 * 同{@link #showSoftInput(Context, View)}。
	 */
	public static void showKeyboard(Context context, View view)
	{
		showSoftInput(context, view);
	}

	//------------------------------------------------------------------------------ 剪贴板/浏览器

	/**
	 * 复制文本到系统剪贴板。
	 */
	public static void copyToClipboard(Context context, CharSequence text)
	{
		if (context == null)
			return;
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		if (cm == null)
		{
			AppLog.logWarn(TAG, "无法取得剪贴板服务，复制没有完成！");
			return;
		}
		// A null text is stored as an empty string, so the clipboard is still overwritten.
		cm.setPrimaryClip(ClipData.newPlainText("text", text == null ? "" : text));
	}

	/**
	 * 同{@link #copyToClipboard(Context, CharSequence)}。
	 */
	public static void copyText(Context context, CharSequence text)
	{
		copyToClipboard(context, text);
	}

	/**
	 * 用系统浏览器打开网址。
	 */
	public static void openInBrowser(Context context, String url)
	{
		if (context == null || TextUtils.isEmpty(url))
		{
			AppLog.logWarn(TAG, "无效的网址，无法用浏览器打开：" + url);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		// Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
		// startActivity throws.
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try
		{
			context.startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
			AppLog.logError(TAG, "没有找到可以打开网址的浏览器：" + url);
		}
	}

	//------------------------------------------------------------------------------ 字符串

	/**
	 * 取字符串资源并用参数格式化：资源中使用{0}形式占位符时按MessageFormat格式化，
	 * 否则按String.format（%1$s等）格式化。
	 */
	public static String i18n(Context context, int resId, Object... args)
	{
		String pattern = context.getString(resId);
		// With no arguments the resource text is returned as is, so a literal "%" or "{0}" in it
		// is not treated as a placeholder.
		if (args == null || args.length == 0)
			return pattern;
		// Only the literal "{0}" is checked. "Hello {0}" goes to MessageFormat, where single
		// quotes act as escape marks. "Hello %1$s" goes to String.format, which throws on an
		// argument mismatch.
		if (pattern.contains("{0}"))
			return MessageFormat.format(pattern, args);
		return String.format(Locale.getDefault(), pattern, args);
	}

	/**
	 * 同{@link #i18n(Context, int, Object...)}。
	 */
	public static String formatString(Context context, int resId, Object... args)
	{
		return i18n(context, resId, args);
	}

	/**
	 * 同{@link #i18n(Context, int, Object...)}。
	 */
	public static String getFormattedString(Context context, int resId, Object... args)
	{
		return i18n(context, resId, args);
	}

	/**
	 * 同{@link #i18n(Context, int, Object...)}。
	 */
	public static String getStringWithArgs(Context context, int resId, Object... args)
	{
		return i18n(context, resId, args);
	}

	/**
	 * 未读数的显示文字：超过99时显示“99+”。
	 */
	public static String formatCount(int count)
	{
		// For example, 150 gives "99+", 7 gives "7" and -3 gives "0".
		if (count > 99)
			return "99+";
		return String.valueOf(Math.max(count, 0));
	}

	/**
	 * 将秒数格式化为“分:秒”（如 01:05），超过1小时时为“时:分:秒”（如 1:02:03）。
	 */
	public static String formatTime(int seconds)
	{
		if (seconds < 0)
			seconds = 0;
		// For example, 3723 seconds gives h=1, m=2, s=3, shown as "1:02:03"; 65 gives "01:05". A
		// negative input becomes "00:00".
		int h = seconds / 3600, m = (seconds % 3600) / 60, s = seconds % 60;
		if (h > 0)
			return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
		return String.format(Locale.US, "%02d:%02d", m, s);
	}

	/**
	 * 是否是合法的邮箱地址。
	 */
	public static boolean isValidEmail(String str)
	{
		// Matches Android's EMAIL_ADDRESS pattern against the whole string; null or empty gives
		// false.
		return !TextUtils.isEmpty(str) && Patterns.EMAIL_ADDRESS.matcher(str).matches();
	}

	/**
	 * 同{@link #isValidEmail(String)}。
	 */
	public static boolean isEmail(String str)
	{
		return isValidEmail(str);
	}

	//------------------------------------------------------------------------------ 应用信息

	/**
	 * 返回本应用的名称（清单中的label）。
	 */
	public static String getAppName(Context context)
	{
		ApplicationInfo ai = context.getApplicationInfo();
		CharSequence label = ai.loadLabel(context.getPackageManager());
		// Falls back to the package name when no label can be loaded.
		return label != null ? label.toString() : context.getPackageName();
	}

	/**
	 * 读取清单中application节点下的meta-data值。
	 *
	 * @return 值的字符串形式，没有该项时返回null
	 */
	public static String readMetaData(Context context, String key)
	{
		try
		{
			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle md = ai.metaData;
			// containsKey tells a missing key, which is logged, apart from a key with a null
			// value, which returns null without a log.
			if (md == null || !md.containsKey(key))
			{
				AppLog.logWarn(TAG, "清单中没有meta-data：" + key);
				return null;
			}
			Object v = md.get(key);
			// Non-string values such as integers or booleans are returned through String.valueOf;
			// for example true becomes "true".
			return v == null ? null : String.valueOf(v);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			AppLog.logError(TAG, "读取meta-data(" + key + ")时出错了：" + e);
			return null;
		}
	}

	//------------------------------------------------------------------------------ 文件/图片

	/**
	 * 计算文件的MD5码（32位小写十六进制）。
	 *
	 * @throws IOException 文件不存在或读取失败
	 */
	public static String getFileMD5(String filePath) throws IOException
	{
		MessageDigest md;
		try
		{
			md = MessageDigest.getInstance("MD5");
		}
		catch (NoSuchAlgorithmException e)
		{
			// Wrapped so callers only handle IOException.
			throw new IOException("MD5算法不可用", e);
		}
		try (InputStream in = new FileInputStream(filePath))
		{
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1)
				md.update(buf, 0, n);
		}
		StringBuilder sb = new StringBuilder(32);
		for (byte b : md.digest())
			sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}

	/**
	 * 同{@link #getFileMD5(String)}。
	 */
	public static String getFileMd5(String filePath) throws IOException
	{
		return getFileMD5(filePath);
	}

	/**
	 * 取视频文件的首帧图像。
	 *
	 * @return 首帧图像，读取失败时返回null
	 */
	public static Bitmap getVideoFirstFrame(String videoPath)
	{
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try
		{
			retriever.setDataSource(videoPath);
			// OPTION_CLOSEST_SYNC returns the key frame nearest time 0. The result may be null if
			// no frame can be decoded.
			return retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
		}
		catch (RuntimeException e)
		{
			AppLog.logError(TAG, "读取视频首帧时出错了(" + videoPath + ")：" + e);
			return null;
		}
		finally
		{
			try
			{
				// Release errors are logged and not thrown, so they can't replace the frame or the
				// null already being returned.
				retriever.release();
			}
			catch (Exception e)
			{
				AppLog.logWarn(TAG, "释放MediaMetadataRetriever时出错了：" + e);
			}
		}
	}

	/**
	 * 将图片以JPEG格式保存到系统相册（Pictures目录）。
	 *
	 * @return true表示保存成功
	 */
	public static boolean saveBitmapToGallery(Context context, Bitmap bmp)
	{
		if (context == null || bmp == null)
			return false;
		// The current millisecond time makes the name, so two saves in the same millisecond get
		// the same name.
		String fileName = "IMG_" + System.currentTimeMillis() + ".jpg";
		try
		{
			// From Android 10, a MediaStore entry is inserted under Pictures and written through
			// its Uri, so no storage permission or file path is used.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
			{
				ContentResolver cr = context.getContentResolver();
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
				values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
				values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
				Uri uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				if (uri == null)
					return false;
				try (OutputStream out = cr.openOutputStream(uri))
				{
					if (out == null || !bmp.compress(Bitmap.CompressFormat.JPEG, 95, out))
					{
						// Removes the empty entry left by the insert when writing fails, so no
						// broken image shows in the gallery.
						cr.delete(uri, null, null);
						return false;
					}
				}
				return true;
			}
			else
			{
				// Before Android 10, the file is written directly to the public Pictures folder,
				// which needs storage permission.
				File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
				if (!dir.exists() && !dir.mkdirs())
					return false;
				File file = new File(dir, fileName);
				try (OutputStream out = new FileOutputStream(file))
				{
					if (!bmp.compress(Bitmap.CompressFormat.JPEG, 95, out))
						return false;
				}
				// 通知相册刷新
				context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
				return true;
			}
		}
		catch (Exception e)
		{
			AppLog.logError(TAG, "保存图片到相册时出错了：" + e);
			return false;
		}
	}
}
