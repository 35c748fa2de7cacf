/*
 * isMainThread compares the calling thread's Looper with the main Looper, so a thread without a
 * Looper is never main.
 */
package com.renvovan.rainbowchat.media.utils

import android.os.Looper
import java.util.concurrent.Executors

private val workThreadPool = lazy { Executors.newSingleThreadExecutor() }

fun isMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()
