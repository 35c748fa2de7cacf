/*
 * Filters clicks through two gates before calling callback. onClick passes through aroundClick,
 * which drops the click if less than ClickFilterHook's global interval has passed since the last
 * time it recorded. clickProxy then applies this listener's per-view interval, kept in the view's
 * tag. The companion builds one static join point when the class loads and reuses it for every
 * click.
 */
package com.renvovan.rainbowchat.media.utils

import android.view.View
import com.renvovan.rainbowchat.ClickFilterHook
import com.renvovan.rainbowchat.R
import org.aspectj.lang.JoinPoint
import org.aspectj.lang.ProceedingJoinPoint
import org.aspectj.runtime.reflect.Factory

class ThrottledClickListener(private val intervalMs: Long, private val callback: (View) -> Unit) : View.OnClickListener {

    override fun onClick(v: View?) {
        val clickJoinPoint = Factory.makeJP(joinPoint, this, this, v)
        aroundClick(this, v, clickJoinPoint, ClickFilterHook.aspectOf(), clickJoinPoint as ProceedingJoinPoint)
    }

    private fun clickProxy(v: View?) {
        if (v == null) return

        // 通过 TAG 记录该 View 上次点击的时间
        val lastClickTime = v.getTag(R.id.view_last_click_timestamp)?.toString()?.toLongOrNull() ?: 0L

        val currentTime = System.currentTimeMillis()
        if (currentTime - lastClickTime < intervalMs) return

        v.setTag(R.id.view_last_click_timestamp, currentTime)

        callback(v)
    }

    companion object {

        private var joinPoint: JoinPoint.StaticPart? = null

        init {
            initJoinPoint()
        }

        private fun initJoinPoint() {
            val factory = Factory("extensions.kt", ThrottledClickListener::class.java)
            joinPoint = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("1", "onClick", "com.renvovan.rainbowchat.media.utils.ExtensionsKt\$setOnClickCallback\$1", "android.view.View", "v", "", "void"),
                19
            )
        }

        @JvmStatic
        private fun throttleClick(listener: ThrottledClickListener, v: View?, joinPoint: JoinPoint) {
            listener.clickProxy(v)
        }

        @JvmStatic
        private fun aroundClick(listener: ThrottledClickListener, v: View?, clickJoinPoint: JoinPoint, hook: ClickFilterHook, proceedingJoinPoint: ProceedingJoinPoint) {
            val currentTime = System.currentTimeMillis()
            // 全局点击间隔过滤
            if (currentTime - ClickFilterHook.getLastClickTime() < ClickFilterHook.getClickIntervalMs()) return
            // The global time is stored before the per-view check, so a click that clickProxy
            // later drops still restarts the global interval.
            ClickFilterHook.setLastClickTime(currentTime)
            try {
                throttleClick(listener, v, proceedingJoinPoint)
            } catch (th: Throwable) {
            }
        }
    }

}
