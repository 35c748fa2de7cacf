package com.renvovan.rainbowchat.kt

import android.content.res.Resources
import android.util.TypedValue

/**
 * 不需要 Context 的尺寸换算（按系统的显示密度）.
 */
object DimenUtils {

    /** dp 换算成像素（四舍五入） */
    @JvmStatic
    fun dp(value: Int): Int = (value * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    /** sp 换算成像素 */
    @JvmStatic
    fun sp(value: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, Resources.getSystem().displayMetrics)
}
