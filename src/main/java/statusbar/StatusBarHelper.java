/*
 * Makes an activity's status bar transparent, lays content out behind it, and picks dark or light
 * status-bar icons. setStatusBar does the work, and setTransparent, apply and init call it; init
 * always asks for light icons. setStatusBarTextDark only adds the dark-icon flag to whatever flags
 * the decor view already has.
 */
package statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏设置：透明（沉浸式）状态栏、状态栏文字颜色。
 * 可以在super.onCreate之前调用（此时Activity的Window已经存在）。
 */
public class StatusBarHelper
{
	/**
	 * 状态栏透明，界面内容延伸到状态栏下面。
	 *
	 * @param darkText true表示状态栏文字和图标用深色（适合浅色背景的界面）
	 */
	public static void setStatusBar(Activity activity, boolean darkText)
	{
		Window window = activity.getWindow();
		// The translucent flag is cleared and system-bar background drawing is enabled, because
		// setStatusBarColor only takes effect under these flags.
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(Color.TRANSPARENT);

		// Existing visibility flags are kept and the layout flags are added, so content extends
		// under the status bar.
		int flags = window.getDecorView().getSystemUiVisibility()
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
		// Dark text sets the light-status-bar flag and otherwise masks it out, so repeated calls
		// can switch either way.
		window.getDecorView().setSystemUiVisibility(darkText
				? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
				: flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
	}

	/** 同 {@link #setStatusBar(Activity, boolean)} */
	public static void setTransparent(Activity activity, boolean darkText)
	{
		setStatusBar(activity, darkText);
	}

	/** 同 {@link #setStatusBar(Activity, boolean)} */
	public static void apply(Activity activity, boolean darkText)
	{
		setStatusBar(activity, darkText);
	}

	/**
	 * 透明状态栏，状态栏文字保持白色（图片浏览等深色背景的界面）。
	 */
	public static void init(Activity activity)
	{
		setStatusBar(activity, false);
	}

	/**
	 * 只把状态栏文字和图标改为深色，不改变状态栏颜色。
	 */
	public static void setStatusBarTextDark(Activity activity)
	{
		View decor = activity.getWindow().getDecorView();
		decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
	}
}
