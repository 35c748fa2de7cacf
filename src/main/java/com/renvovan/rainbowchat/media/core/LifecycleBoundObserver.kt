package com.renvovan.rainbowchat.media.core

import androidx.lifecycle.Lifecycle
import com.renvovan.rainbowchat.media.utils.bindLifecycle
import io.reactivex.observers.DisposableObserver

/**
 * Observer bound to the given [Lifecycle].
 */
abstract class LifecycleBoundObserver<T>(lifecycle: Lifecycle) : DisposableObserver<T>() {
    /**
     * Binding runs in init, before any subclass constructor body runs.
     */
    init {
        this.bindLifecycle(lifecycle)
    }

    /**
     * do nothing.
     */
    override fun onComplete() {}

    /**
     * do nothing.
     */
    open override fun onError(e: Throwable) {}
}
