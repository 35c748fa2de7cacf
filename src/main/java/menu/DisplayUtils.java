/*
 * Reads the screen size and converts dp to pixels from the current display metrics.
 */
package menu;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * 浮动菜单用到的屏幕尺寸与 dp 换算.
 */
public class DisplayUtils {

    /** 屏幕宽高（像素）. */
    public static Point getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new Point(dm.widthPixels, dm.heightPixels);
    }

    /** dp 值换算成像素值（四舍五入）. */
    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before truncation rounds the value: 10.3 dp at density 2 gives 20.6 + 0.5 =
        // 21.1, so 21 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
