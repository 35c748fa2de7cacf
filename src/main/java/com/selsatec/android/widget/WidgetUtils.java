/*
 * Static helpers for UI work, grouped by section: dp to px conversion, typed Toasts, alert and
 * confirm dialogs, layout-param edits, input length counters, keyboard hiding, keyword and
 * one-time highlighting, view snapshots, asset reading and a nested spinner-loading task. Toasts
 * and dialogs can be requested from any thread, because they go through runOnUiThread. That method
 * runs the work at once on the main thread and otherwise posts it to mainHandler. Dialog helpers
 * first look for a live Activity through dialogActivity. The static b and highlightedOnce are
 * process-wide state shared by every caller.
 */
package com.selsatec.android.widget;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.renvovan.rainbowchat.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Consumer;

import app.util.AppLog;

/**
 * 界面组件相关的常用工具方法：Toast提示、对话框、dp/px换算、布局参数设置、关键字高亮等。
 */
public class WidgetUtils
{
	private final static String TAG = WidgetUtils.class.getSimpleName();

	/**
	 * 自此系统版本（API级别）起，Toast改用系统默认样式（不再使用带类型底色的自定义视图，
	 * 因为较新的系统会限制自定义视图的Toast）。由应用启动时配置（见ChatAppManager）。
	 */
	public static int b = Build.VERSION_CODES.R;

	/** 主线程Handler，非UI线程中弹出的提示会被转到主线程执行 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	/** 已经高亮显示过一次的消息对象（弱引用，不影响其回收） */
	private static final Map<Object, Boolean> highlightedOnce = Collections.synchronizedMap(new WeakHashMap<Object, Boolean>());

	/** 单条消息高亮时的底色 */
	private static final int HIGHLIGHT_COLOR = 0x66FFC107;

	/**
	 * Toast提示的类型（决定提示的底色）。
	 */
	public enum ToastType
	{
		/** 无类型（普通提示） */
		NONE(0xCC333333),
		/** 操作成功 */
		OK(0xE02E9E4F),
		/** 一般信息 */
		INFO(0xE02F80D1),
		/** 警告 */
		WARN(0xE0E6951F),
		/** 错误 */
		ERROR(0xE0D23C3C);

		/**
		 * Used only for the custom coloured Toast view, never for plain system Toasts.
		 */
		private final int bgColor;

		ToastType(int bgColor)
		{
			this.bgColor = bgColor;
		}
	}

	//------------------------------------------------------------------------------ dp/px换算

	/**
	 * 将dp值换算为像素值（四舍五入为整数）。
	 */
	public static int dip2px(Context context, float dpValue)
	{
		// Example: 3dp at density 1.5 is 4.5 px, which rounds to 5.
		return Math.round(dp2px(context, dpValue));
	}

	/**
	 * 将dp值换算为像素值（保留小数，用于圆角半径等浮点尺寸）。
	 */
	public static float dp2px(Context context, float dpValue)
	{
		// applyDimension multiplies the dp value by the display density, so 10dp at density 2.0 is
		// 20.0 px.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
	}

	//------------------------------------------------------------------------------ Toast提示

	/**
	 * 显示一条短时Toast提示（普通类型）。
	 */
	public static void showToast(Context context, CharSequence text)
	{
		showToast(context, text, ToastType.NONE);
	}

	/**
	 * 显示一条指定类型的短时Toast提示。
	 */
	public static void showToast(Context context, CharSequence text, ToastType type)
	{
		showToastImpl(context, text, type, Toast.LENGTH_SHORT);
	}

	/**
	 * 显示一条指定类型的长时Toast提示。
	 */
	public static void showToastLong(Context context, CharSequence text, ToastType type)
	{
		showToastImpl(context, text, type, Toast.LENGTH_LONG);
	}

	/**
	 * 同{@link #showToast(Context, CharSequence, ToastType)}。
	 */
	public static void s(Context context, CharSequence text, ToastType type)
	{
		showToast(context, text, type);
	}

	/**
	 * 显示一条指定类型的短时Toast提示，提示文字取自字符串资源。
	 */
	public static void s(Context context, int textResId, ToastType type)
	{
		// A null context is rejected here, since getString needs it to resolve the text.
		if (context == null)
		{
			AppLog.logWarn(TAG, "context为null，无法显示提示(resId=" + textResId + ")！");
			return;
		}
		showToast(context, context.getString(textResId), type);
	}

	private static void showToastImpl(Context context, final CharSequence text, final ToastType type, final int duration)
	{
		// A null context or null text is logged and dropped, and nothing is shown.
		if (context == null || text == null)
		{
			AppLog.logWarn(TAG, "context或提示文字为null，无法显示提示：" + text);
			return;
		}
		// The application context ties the Toast to the application rather than to an Activity
		// that may finish while it shows.
		final Context appCtx = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		runOnUiThread(() -> {
			Toast toast;
			// Example with b left at R: an ERROR Toast on API 29 gets the coloured view, and on
			// API 30 or later it is a plain Toast. A null type or NONE is always plain.
			if (Build.VERSION.SDK_INT >= b || type == null || type == ToastType.NONE)
			{
				toast = Toast.makeText(appCtx, text, duration);
			}
			else
			{
				// 带类型底色的提示视图
				TextView tv = new TextView(appCtx);
				tv.setText(text);
				tv.setTextColor(Color.WHITE);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				int ph = dip2px(appCtx, 16), pv = dip2px(appCtx, 10);
				tv.setPadding(ph, pv, ph, pv);
				GradientDrawable bg = new GradientDrawable();
				bg.setColor(type.bgColor);
				bg.setCornerRadius(dp2px(appCtx, 6));
				tv.setBackground(bg);

				toast = new Toast(appCtx);
				toast.setView(tv);
				toast.setDuration(duration);
				// The coloured Toast sits centred horizontally, 64dp above the bottom edge.
				toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, dip2px(appCtx, 64));
			}
			toast.show();
		});
	}

	//------------------------------------------------------------------------------ 对话框

	/**
	 * 显示一个只有“确定”按钮的提示对话框。
	 */
	public static void showAlert(Context context, CharSequence title, CharSequence message)
	{
		showMessageDialog(context, title, message);
	}

	/**
	 * 显示一个“确定/取消”确认对话框（标题为“提示”），用户点击“确定”时回调onOk。
	 *
	 * @param onOk 确认回调（回调参数为对话框对象），可为null
	 */
	public static void showConfirmDialog(Context context, CharSequence message, Action onOk)
	{
		// The context is checked here because it is needed to load the title string.
		if (context == null)
		{
			AppLog.logWarn(TAG, "context为null，无法显示确认对话框：" + message);
			return;
		}
		// Wraps the Action as the Consumer for the OK button; no cancel callback is set.
		showConfirmDialog(context, message, context.getString(R.string.general_prompt)
				, dlg -> {
					if (onOk != null)
						onOk.actionPerformed(dlg);
				}, null);
	}

	/**
	 * 显示一个“确定/取消”确认对话框。
	 *
	 * @param onOk     点击“确定”时的回调（参数为对话框对象），可为null
	 * @param onCancel 点击“取消”时的回调（参数为对话框对象），可为null
	 */
	public static void showConfirmDialog(Context context, CharSequence message, CharSequence title
			, Consumer<Object> onOk, Consumer<Object> onCancel)
	{
		// The Activity is looked up on the calling thread and checked again on the main thread,
		// because it may finish before the posted work runs.
		final Activity activity = dialogActivity(context);
		if (activity == null)
		{
			AppLog.logWarn(TAG, "当前context无法显示对话框（非Activity或已关闭）：" + message);
			return;
		}
		runOnUiThread(() -> {
			if (activity.isFinishing())
				return;
			new AlertDialog.Builder(activity)
					.setTitle(title)
					.setMessage(message)
					.setPositiveButton(R.string.general_ok, (dialog, which) -> {
						if (onOk != null)
							onOk.accept(dialog);
					})
					.setNegativeButton(R.string.general_cancel, (dialog, which) -> {
						if (onCancel != null)
							onCancel.accept(dialog);
					})
					.show();
		});
	}

	private static void showMessageDialog(Context context, final CharSequence title, final CharSequence message)
	{
		final Activity activity = dialogActivity(context);
		if (activity == null)
		{
			// 非界面context（如Application）无法弹出对话框，改用Toast提示
			AppLog.logWarn(TAG, "当前context无法显示对话框，改用Toast提示：" + message);
			// In this fallback the title is dropped and only the message is shown, as a long WARN
			// Toast.
			showToastLong(context, message, ToastType.WARN);
			return;
		}
		runOnUiThread(() -> {
			if (activity.isFinishing())
				return;
			new AlertDialog.Builder(activity)
					.setTitle(title)
					.setMessage(message)
					.setPositiveButton(R.string.general_ok, null)
					.show();
		});
	}

	/**
	 * 返回可用于弹出对话框的Activity，context不是Activity或Activity已关闭时返回null。
	 */
	private static Activity dialogActivity(Context context)
	{
		// Unwraps ContextWrapper layers, such as a themed wrapper around an Activity, until an
		// Activity is found. The loop stops at a wrapper whose base is itself or at a non-wrapper;
		// a null base also ends it, and the method then returns null.
		while (context instanceof android.content.ContextWrapper && !(context instanceof Activity))
		{
			Context base = ((android.content.ContextWrapper) context).getBaseContext();
			if (base == context)
				break;
			context = base;
		}
		if (context instanceof Activity && !((Activity) context).isFinishing())
			return (Activity) context;
		return null;
	}

	//------------------------------------------------------------------------------ 布局参数

	/**
	 * 设置组件的高度（像素）。
	 */
	public static void setHeight(View view, int heightPx)
	{
		if (view == null)
			return;
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		// A view without params gets new ones with WRAP_CONTENT width; in every case only the
		// height is changed.
		if (lp == null)
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, heightPx);
		lp.height = heightPx;
		view.setLayoutParams(lp);
	}

	/**
	 * 设置组件的外边距（像素）。
	 */
	public static void setMargins(View view, int left, int top, int right, int bottom)
	{
		if (view == null)
			return;
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		ViewGroup.MarginLayoutParams mlp;
		// Existing margin params are changed in place. Plain params are converted, keeping their
		// width and height, and missing params default to WRAP_CONTENT on both sides.
		if (lp instanceof ViewGroup.MarginLayoutParams)
			mlp = (ViewGroup.MarginLayoutParams) lp;
		else if (lp != null)
			mlp = new ViewGroup.MarginLayoutParams(lp);
		else
			mlp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mlp.setMargins(left, top, right, bottom);
		view.setLayoutParams(mlp);
	}

	/**
	 * 设置（或清除）文本组件左侧的图标。
	 *
	 * @param drawableResId 图标资源id，小于等于0表示清除左侧图标
	 */
	public static void setDrawableLeft(Context context, int drawableResId, TextView view)
	{
		if (view == null)
			return;
		// The current top, right and bottom drawables are kept, and only the left one is replaced.
		Drawable[] ds = view.getCompoundDrawables();
		Drawable left = null;
		if (drawableResId > 0 && context != null)
		{
			left = ContextCompat.getDrawable(context, drawableResId);
			if (left != null)
				left.setBounds(0, 0, left.getIntrinsicWidth(), left.getIntrinsicHeight());
		}
		view.setCompoundDrawables(left, ds[1], ds[2], ds[3]);
	}

	/**
	 * 将输入框与其字数显示组件关联：输入内容变化时显示“已输入字数/最大字数”
	 * （输入框未设置最大长度时只显示已输入字数）。
	 */
	public static void setInputLengthCounter(final EditText edit, final TextView counterView)
	{
		if (edit == null || counterView == null)
			return;
		// The limit is read once at setup, so a LengthFilter changed later is not reflected.
		// Example: max 140 with 12 characters shows "12/140"; with no filter it shows "12".
		final int max = getMaxLength(edit);
		edit.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				counterView.setText(lengthText(s == null ? 0 : s.length(), max));
			}
		});
		// Shows the current count at once, without waiting for the first edit.
		counterView.setText(lengthText(edit.length(), max));
	}

	private static String lengthText(int len, int max)
	{
		return max > 0 ? (len + "/" + max) : String.valueOf(len);
	}

	private static int getMaxLength(TextView tv)
	{
		InputFilter[] filters = tv.getFilters();
		if (filters != null)
		{
			for (InputFilter f : filters)
			{
				// The first LengthFilter found wins; with none, -1 makes the counter show only the
				// length.
				if (f instanceof InputFilter.LengthFilter)
					return ((InputFilter.LengthFilter) f).getMax();
			}
		}
		return -1;
	}

	//------------------------------------------------------------------------------ 键盘

	/**
	 * 隐藏软键盘。
	 *
	 * @param view 当前持有焦点的组件，为null时使用Activity的窗口
	 */
	public static void hideKeyboard(Context context, View view)
	{
		if (context == null)
			return;
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm == null)
			return;
		android.os.IBinder token = null;
		if (view != null)
			token = view.getWindowToken();
		// Falls back to the Activity's decor view when the given view is null or not attached to a
		// window.
		if (token == null && context instanceof Activity && ((Activity) context).getWindow() != null)
			token = ((Activity) context).getWindow().getDecorView().getWindowToken();
		if (token != null)
			imm.hideSoftInputFromWindow(token, 0);
	}

	//------------------------------------------------------------------------------ 文本/图片

	/**
	 * 将文本中所有出现的关键字（不区分大小写）用指定颜色高亮。
	 *
	 * @param colorResId 高亮颜色的资源id
	 * @return 高亮后的文本，文本或关键字为空、或文本中不含关键字时返回null
	 */
	public static SpannableStringBuilder getHighlightText(Context context, String text, String keyword, int colorResId)
	{
		if (TextUtils.isEmpty(text) || TextUtils.isEmpty(keyword) || context == null)
			return null;
		String lowerText = text.toLowerCase(Locale.getDefault());
		String lowerKey = keyword.toLowerCase(Locale.getDefault());
		// Spans are placed in the original text at positions found in the lowercased copy, which
		// only works when both have the same length. Some characters change length when
		// lowercased, and then the search is case-sensitive.
		if (lowerText.length() != text.length() || lowerKey.length() != keyword.length())
		{
			// 大小写转换改变了长度时，只做精确匹配
			lowerText = text;
			lowerKey = keyword;
		}
		int index = lowerText.indexOf(lowerKey);
		if (index < 0)
			return null;

		int color = ContextCompat.getColor(context, colorResId);
		SpannableStringBuilder ssb = new SpannableStringBuilder(text);
		while (index >= 0)
		{
			ssb.setSpan(new ForegroundColorSpan(color), index, index + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The next search starts after the end of the match, so matches never overlap.
			// Example: "aaa" with keyword "aa" highlights only the first two characters.
			index = lowerText.indexOf(lowerKey, index + keyword.length());
		}
		return ssb;
	}

	/**
	 * 让聊天消息的列表项高亮闪现一次（底色由高亮色渐变回原样），同一条消息只闪现一次。
	 *
	 * @param entity 要高亮的消息对象
	 * @param view   该消息的列表项组件
	 */
	public static void highlightOnce(Object entity, final View view)
	{
		if (entity == null || view == null)
			return;
		// put returns the previous value, so checking and marking happen in one synchronized step;
		// a non-null value means this message was already highlighted.
		if (highlightedOnce.put(entity, Boolean.TRUE) != null)
			return;

		// The original background is restored when the animation ends, since the color updates
		// replace it with plain colors.
		final Drawable originalBg = view.getBackground();
		ValueAnimator anim = ValueAnimator.ofObject(new ArgbEvaluator(), HIGHLIGHT_COLOR, Color.TRANSPARENT);
		anim.setDuration(2000);
		anim.setStartDelay(300);
		anim.addUpdateListener(a -> view.setBackgroundColor((Integer) a.getAnimatedValue()));
		anim.addListener(new android.animation.AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationEnd(android.animation.Animator animation)
			{
				view.setBackground(originalBg);
			}
		});
		// The highlight color is set at once, so it shows during the 300ms start delay before the
		// 2000ms fade to transparent.
		view.setBackground(new ColorDrawable(HIGHLIGHT_COLOR));
		anim.start();
	}

	/**
	 * 将组件的当前显示内容绘制为Bitmap（组件尚未布局时先按内容大小测量布局）。
	 *
	 * @return 组件内容的图像，组件大小为0或内存不足时返回null
	 */
	public static Bitmap getBitmapFromView(View view)
	{
		if (view == null)
			return null;
		try
		{
			if (view.getWidth() <= 0 || view.getHeight() <= 0)
			{
				// UNSPECIFIED lets the view choose its own content size, and it is then laid out
				// at the origin with that size.
				int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
				view.measure(spec, spec);
				view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
			}
			int w = view.getWidth(), h = view.getHeight();
			if (w <= 0 || h <= 0)
				return null;
			Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmp);
			// A new ARGB_8888 bitmap starts fully transparent, so a view with no background is
			// drawn on white.
			if (view.getBackground() == null)
				canvas.drawColor(Color.WHITE);
			view.draw(canvas);
			return bmp;
		}
		catch (OutOfMemoryError e)
		{
			AppLog.logError(TAG, "组件内容生成图片时内存不足：" + e);
			return null;
		}
	}

	/**
	 * 读取assets中的文本文件（UTF-8）。
	 *
	 * @return 文件内容，读取失败时返回null
	 */
	public static String readAssetsText(Context context, String path)
	{
		try (InputStream in = context.getAssets().open(path))
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// The file is copied in 4096-byte chunks until read returns -1, then decoded as UTF-8;
			// the stream is closed by the try block.
			while ((n = in.read(buf)) != -1)
				out.write(buf, 0, n);
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		}
		catch (IOException e)
		{
			AppLog.logError(TAG, "读取assets文件" + path + "时出错了：" + e);
			return null;
		}
	}

	/**
	 * 读取assets中的图片。
	 *
	 * @param w 期望宽度（像素），w或h小于等于0时保持原图大小
	 * @param h 期望高度（像素）
	 * @return 图片，读取失败时返回null
	 */
	public static Bitmap loadAssetsBitmap(Context context, String path, int w, int h)
	{
		try (InputStream in = context.getAssets().open(path))
		{
			Bitmap bmp = BitmapFactory.decodeStream(in);
			// Scaling happens only when both w and h are positive and the size differs. The
			// original is recycled only when a separate scaled bitmap was returned.
			if (bmp != null && w > 0 && h > 0 && (bmp.getWidth() != w || bmp.getHeight() != h))
			{
				Bitmap scaled = Bitmap.createScaledBitmap(bmp, w, h, true);
				if (scaled != bmp)
					bmp.recycle();
				bmp = scaled;
			}
			return bmp;
		}
		catch (IOException | OutOfMemoryError e)
		{
			AppLog.logError(TAG, "读取assets图片" + path + "时出错了：" + e);
			return null;
		}
	}

	//------------------------------------------------------------------------------ 其它

	private static void runOnUiThread(Runnable r)
	{
		// On the main thread the work runs synchronously, before the caller continues; from other
		// threads it runs later.
		if (Looper.myLooper() == Looper.getMainLooper())
			r.run();
		else
			mainHandler.post(r);
	}
	/**
	 * 下拉框数据异步加载任务：在后台线程执行{@link #loadData()}，完成后在主线程
	 * 把结果用IdNameSpinnerAdapter设置到下拉框上（结果为null时下拉框保持不变）。
	 */
	public static abstract class SpinnerDataLoader extends android.os.AsyncTask<Object, Integer, IdNameProvider>
	{
		protected final Activity activity;
		protected final android.widget.Spinner spinner;

		public SpinnerDataLoader(Activity activity, android.widget.Spinner spinner)
		{
			this.activity = activity;
			this.spinner = spinner;
		}

		/** 加载下拉框数据（后台线程） */
		protected abstract IdNameProvider loadData();

		@Override
		protected IdNameProvider doInBackground(Object... params)
		{
			return loadData();
		}

		@Override
		protected void onPostExecute(IdNameProvider res)
		{
			// Checked on the main thread after loading, because the Activity may have closed while
			// loadData ran.
			if (res == null || activity.isFinishing())
				return;
			IdNameSpinnerAdapter adapter = new IdNameSpinnerAdapter(activity, android.R.layout.simple_spinner_item, res, spinner);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
		}
	}
}
