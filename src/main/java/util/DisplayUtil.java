/*
 * Converts dp and sp to pixels using the display density and the font-scaled density.
 */
package util;

import android.content.Context;

/**
 * dp/sp 与像素之间的换算（验证码控件等自绘控件使用）.
 */
public class DisplayUtil {

    /** dp 值换算成像素值（四舍五入）. */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest. Example: 10dp at density 2.75 is 27.5
        // + 0.5 = 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /** sp 值换算成像素值（随系统字体缩放，四舍五入）. */
    public static int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }
}
