/*
 * Runs action on each ON_RESUME, or only on the first one when removeAfterFirst is true, and
 * unregisters on ON_DESTROY. action and lifecycle must be set before any event arrives, and
 * lifecycle must be the one being observed or removal has no effect.
 */
package com.renvovan.rainbowchat.media.utils

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * 在 ON_RESUME 时执行操作的 LifecycleEventObserver
 */
class ObserveOnResumeObserver : LifecycleEventObserver {
    // 具体操作
    lateinit var action: () -> Unit


    // 是否只执行一次， 默认为 false
    var removeAfterFirst = false


    // 需要监听的生命周期
    lateinit var lifecycle: Lifecycle


    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_RESUME) {
            action()

            if (removeAfterFirst) lifecycle.removeObserver(this)
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            lifecycle.removeObserver(this)
        }
    }
}
