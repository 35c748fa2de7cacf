/*
 * Runs Runnables off the caller's thread in two ways. launchTask and launch start a GlobalScope
 * coroutine on the default dispatcher, optionally after a delay. submitTask queues the task onto a
 * fixed pool of 20 threads.
 */
package com.renvovan.rainbowchat.kt

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.concurrent.Executors

object CoroutineManager {
    // 定义一个线程池
    private val executor = Executors.newFixedThreadPool(20)

    // 使用协程启动新的线程
    fun launchTask(task: Runnable, timeMillis: Long? = null) {
        GlobalScope.launch {
            timeMillis?.let { delay(it) } // 如果延迟时间不为空，则进行延迟
            task.run()
        }
    }

    // 使用线程池
    fun submitTask(task: Runnable) {
        executor.submit {
            task.run()
        }
    }

    // 简化launchTask方法的调用
    // 使用信息：CoroutineManager.launch(runnable)
    fun launch(task: Runnable) {
        launchTask(task)
    }
}
