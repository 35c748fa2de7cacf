/*
 * Sets up an immersive status bar for an activity and pushes a toolbar down by the status bar
 * height so its content stays visible. immersiveStatusBar clears the translucent flag, colours the
 * bar black at the given opacity and lays content under it. setupFullScreen runs
 * immersiveStatusBar first and then hides the navigation bar. getStatusBarHeight reads the system
 * dimension that the toolbar adjustment uses.
 */
package ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 界面工具：沉浸式状态栏与标题栏（toolbar）的适配、状态栏高度。
 */
public class ActivityUtil
{
	/**
	 * 状态栏的高度（像素），取不到时返回0。
	 */
	public static int getStatusBarHeight(Context context)
	{
		// Looks up the platform's status_bar_height dimension by name; an id of 0 means not found,
		// which gives 0.
		int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
	}

	/**
	 * 沉浸式状态栏：界面内容延伸到状态栏下面，状态栏颜色为黑色、不透明度为alpha（0~1，0为全透明），
	 * 并给标题栏加上状态栏高度的上边距，使标题栏的内容不被状态栏遮住。
	 *
	 * @param toolbar 标题栏，可以为null
	 */
	public static void immersiveStatusBar(Activity activity, View toolbar, float alpha)
	{
		Window window = activity.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		// Alpha is clamped to 0..1. Example: 0.5 gives Math.round(127.5) = 128 as the colour's
		// alpha.
		float a = Math.max(0f, Math.min(1f, alpha));
		window.setStatusBarColor(Color.argb(Math.round(a * 255), 0, 0, 0));
		View decor = window.getDecorView();
		decor.setSystemUiVisibility(decor.getSystemUiVisibility()
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

		if(toolbar != null)
		{
			int statusBarHeight = getStatusBarHeight(activity);
			// 用tag记住已加过边距，重复调用时不会再加一次
			if(!Boolean.TRUE.equals(toolbar.getTag(com.renvovan.rainbowchat.R.id.toolbar)))
			{
				toolbar.setTag(com.renvovan.rainbowchat.R.id.toolbar, Boolean.TRUE);
				toolbar.setPadding(toolbar.getPaddingLeft(), toolbar.getPaddingTop() + statusBarHeight
						, toolbar.getPaddingRight(), toolbar.getPaddingBottom());
				// Only a fixed positive height is grown, so the added padding does not squeeze the
				// content; match_parent and wrap_content are negative values and are left alone.
				if(toolbar.getLayoutParams() != null && toolbar.getLayoutParams().height > 0)
					toolbar.getLayoutParams().height += statusBarHeight;
			}
		}
	}

	/**
	 * 全屏显示（视频播放等）：沉浸式状态栏，并隐藏底部的导航栏。
	 */
	public static void setupFullScreen(Activity activity, View toolbar, float alpha)
	{
		immersiveStatusBar(activity, toolbar, alpha);
		View decor = activity.getWindow().getDecorView();
		// These flags are ORed onto those set above; with sticky immersive, a swipe brings the
		// navigation bar back only briefly.
		decor.setSystemUiVisibility(decor.getSystemUiVisibility()
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}
}
