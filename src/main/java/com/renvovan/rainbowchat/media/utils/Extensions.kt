/*
 * Gives a View its own lifecycle and ties work to lifecycles. getViewLifecycleOwner builds an
 * owner whose state follows window attach and detach. onDestroy runs a block once on ON_DESTROY,
 * and bindLifecycle uses it to dispose an Rx subscription, so a Disposable bound to a view's owner
 * is disposed when the view detaches. The last two helpers inflate a layout without attaching it
 * and install a ThrottledClickListener.
 */
package com.renvovan.rainbowchat.media.utils

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.renvovan.rainbowchat.R
import io.reactivex.disposables.Disposable

fun Disposable.bindLifecycle(lifecycle: Lifecycle?) {
    // With a null lifecycle nothing is registered, so the Disposable is never disposed here.
    lifecycle?.onDestroy { dispose() }
}

/**
 * 获取 View 的 LifecycleOwner
 */
fun View.getViewLifecycleOwner(): LifecycleOwner {
    // The owner is cached in the view's tag, so repeated calls before detach return the same
    // instance.
    val existOwner = getTag(R.id.view_lifecycle_owner) as? LifecycleOwner
    if (existOwner != null) {
        return existOwner
    }

    // 如果没有 LifecycleOwner, 就新建
    val owner = object : LifecycleOwner {
        private val registry = LifecycleRegistry(this)

        override fun getLifecycle(): LifecycleRegistry = registry
    }

    setTag(R.id.view_lifecycle_owner, owner)
    val registry = owner.lifecycle

    // Only attach and detach events after this call move the registry. Detach ends in DESTROYED,
    // which sends ON_DESTROY to observers, and then clears the tag so the next call builds a fresh
    // owner.
    addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            registry.setCurrentState(Lifecycle.State.CREATED)
            registry.handleLifecycleEvent(Lifecycle.Event.ON_START)
            registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        }

        override fun onViewDetachedFromWindow(v: View) {
            registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
            registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
            registry.setCurrentState(Lifecycle.State.DESTROYED)

            // 清除 Tag 标签
            setTag(R.id.view_lifecycle_owner, null)
            removeOnAttachStateChangeListener(this)
        }
    })

    return owner
}

fun ViewGroup.inflateUnattached(@LayoutRes layoutId: Int): View {
    return LayoutInflater.from(context).inflate(layoutId, this, false)
}

fun Lifecycle.onDestroy(block: () -> Unit) {
    addObserver(object : LifecycleEventObserver {
        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            if (event == Lifecycle.Event.ON_DESTROY) {
                block()
                removeObserver(this)
            }
        }
    })
}

fun View.setOnThrottledClickListener(
    intervalMs: Long = 500L,
    callback: (View) -> Unit
) {
    isClickable = true
    isFocusable = true

    setOnClickListener(ThrottledClickListener(intervalMs, callback))
}
