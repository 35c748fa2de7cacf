/*
 * Sets up an Activity's window before its content is created: it removes the title bar and can
 * make the layout extend under a transparent status bar.
 */
package com.selsatec.android.tools;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.util.AppLog;

/**
 * Activity在 super.onCreate() 之前的窗口准备。
 */
public class ActivityPreparer
{
	private static final String TAG = ActivityPreparer.class.getSimpleName();

	/**
	 * 去掉标题栏；immersive为true时内容延伸到状态栏下并使状态栏透明（启动页、登录页用）。
	 * 须在 super.onCreate()/setContentView() 之前调用。
	 */
	public static void prepare(Activity activity, boolean immersive)
	{
		try
		{
			// requestWindowFeature throws once content has been added, so this must run before
			// setContentView; the failure is only logged.
			activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		catch (Exception e)
		{
			AppLog.logWarn(TAG, "requestWindowFeature失败：" + e.getMessage());
		}
		if (immersive)
		{
			Window window = activity.getWindow();
			// The translucent flag is cleared and DRAWS_SYSTEM_BAR_BACKGROUNDS added because
			// setStatusBarColor only takes effect with that flag and without translucency.
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			// LAYOUT_FULLSCREEN lets content draw under the status bar; LAYOUT_STABLE keeps the
			// reported insets constant.
			window.getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			window.setStatusBarColor(Color.TRANSPARENT);
		}
	}
}
