package menu;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

import graphics.BitmapUtils;

/**
 * 屏幕尺寸与dp换算（浮动菜单定位、聊天图片尺寸计算用）。
 */
public class DisplayUtils
{
	/** 屏幕宽高（像素），x为宽，y为高 */
	public static Point getScreenSize(Context context)
	{
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new Point(dm.widthPixels, dm.heightPixels);
	}

	/** dp值换算成像素值 */
	public static int dpToPx(Context context, float dp)
	{
		return BitmapUtils.dpToPx(context, dp);
	}
}
