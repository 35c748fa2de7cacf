/*
 * Loads offline chat messages for the main query and for every group in parallel, then saves them
 * and reports back to the server. launchMainTask starts a main-thread coroutine guarded by the
 * running flag. loadOfflineMessages fetches the group list, marks loading in preferences and
 * switches to IO for fetchOfflineMessages. That method runs one query per source, waits for all of
 * them, writes red-packet logs and buffered messages to storage, sends the saved notice and starts
 * the insert thread. Back on the main thread, the buffer is cleared and refresh events are posted.
 */
package com.renvovan.rainbowchat.kt

import android.app.Activity
import app.AppHolder
import com.selsatec.epc.common.util.RestHashMap
import com.google.gson.Gson
import com.renvovan.rainbowchat.MyApplication
import com.renvovan.rainbowchat.bean.GroupEntity2
import com.renvovan.rainbowchat.bean.OfflineMsgSqlBean
import com.renvovan.rainbowchat.global.RedPakLog
import com.renvovan.rainbowchat.global.RedPakLogCache
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity
import com.renvovan.rainbowchat.logic.main.MainActivity
import com.renvovan.rainbowchat.room.service.DBService
import app.chat.event.ChatMessageEventProcessor
import app.chat.event.ChatSendRequester
import app.remote.QueryOfflineChatMsgTask
import app.util.AppLog
import app.util.PreferenceStore
import net.x52im.mobileimsdk.server.protocal.Protocal
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.Executors
import java.util.concurrent.Future

object OfflineTaskManager {
    /**
     * Only read and written inside MainScope coroutines, which run on the main thread, so the
     * check-and-set needs no lock. A second call while a load is running returns at once, because
     * the flag stays set while the IO work is suspended.
     */
    private var running = false

    /**
     * Sends message type 79 carrying the user uid, MyApplication.lastSyncTime and a fresh
     * fingerprint as JSON. Any exception is printed and swallowed, so the caller still goes on to
     * start the insert thread.
     */
    private fun notifyOfflineSaved(activity: Activity?) {
        try {
            val u: RosterElementEntity = ChatMessageEventProcessor.getCurrentRosterEntity()
            AppLog.logVerbose(
                    "send_offline_msg",
                    "发送了存储离线消息成功通知 79---offlineMsgSaveSuc----最后一条消息的时间：" + MyApplication.lastSyncTime
            )
            val post: RestHashMap? = RestHashMap.n()
                    .p("userId", u.user_uid)
                    .p("time", MyApplication.lastSyncTime)
                    .p("fingerprint", Protocal.genFingerPrint())
            val gson: Gson = Gson()
            ChatSendRequester.send(
                    activity,
                    "",
                    gson.toJson(post),
                    true,
                    79
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun launchMainTask(activity: Activity?) {
        MainScope()
                .launch {
                    if (running) return@launch
                    AppLog.logVerbose("TRACE", "OfflineTaskManager start")
                    running = true
                    try {
                        withContext(Dispatchers.Main) {
                            loadOfflineMessages(activity)
                        }
                    } finally {
                        // Cleared in finally so that a failed load does not block later launches.
                        running = false
                    }
                    AppLog.logVerbose("TRACE", "OfflineTaskManager end")
                }
    }

    private suspend fun loadOfflineMessages(activity: Activity?) {
        if (activity is MainActivity) activity.showOfflineTitle()
        val list: List<GroupEntity2> = AppHolder.getInstance().getGroupsProvider().getGroupList(null, false).getDataList()
        // Set before the fetch and removed inside fetchOfflineMessages once the messages have been
        // handed to the handler.
        PreferenceStore.putBooleanPref(activity, "isLoadingOfflineMsg", true)
        AppLog.logVerbose("TRACE", "" + Thread.currentThread().id + "")
        val startTime = System.currentTimeMillis()
        withContext(Dispatchers.IO) {
            fetchOfflineMessages(activity, list)
        }
        AppLog.logVerbose("TEST", "after withContext")
        // Runs only after the IO block returns, so the buffer that fetchOfflineMessages read and
        // saved is cleared afterwards.
        MyApplication.clearOfflineMessages()
        val endTime = System.currentTimeMillis()
        AppLog.logVerbose("TRACE", "离线拉取总耗时:" + (endTime - startTime) + "")

        // 调用了更新主界面
        org.greenrobot.eventbus.EventBus.getDefault().post("refreshAllMsg")
        // 刷新聊天
        org.greenrobot.eventbus.EventBus.getDefault().post("reLoadChatMsg")
        if (activity is MainActivity) activity.refreshTitleAndBadge()
    }


    private fun fetchOfflineMessages(activity: Activity?, dataList: List<GroupEntity2>) {
        AppLog.logVerbose("TEST", "start getOffLine")
        // One thread per group plus one for the main query. For example, 5 groups give a pool of
        // 6, so every query runs at the same time.
        val executor = Executors.newFixedThreadPool(dataList.size + 1)


        // 提交任务到 executor
        val futures: MutableList<Future<*>> = ArrayList()
        futures.add(executor.submit { fetchMainOffline(activity) })
        for (entity in dataList) {
            futures.add(executor.submit { fetchGroupOffline(activity, entity) })
        }

        // 等待所有任务完成
        for (future in futures) {
            // Blocks the IO thread until each query ends. A query's exception is rethrown here
            // wrapped in ExecutionException, and the steps below are then skipped.
            future.get()
        }

        // 关闭线程池
        executor.shutdown()
        val offlineMsgSqlBeans: ArrayList<OfflineMsgSqlBean> = ArrayList()
        // RedPakLogCache is read only after every query has finished, so the logs they collected
        // are complete. Each entry is passed to DBService with the shared list, which is then
        // executed once if it is non-empty.
        val iterator: Iterator<MutableMap.MutableEntry<String, RedPakLog>> = RedPakLogCache.map.entries.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            DBService.updateRedPakLogSql(
                    entry.key,
                    entry.value,
                    offlineMsgSqlBeans
            )
        }
        if (offlineMsgSqlBeans.isNotEmpty()) {
            DBService.execute(offlineMsgSqlBeans)
        }
        val msgs: List<OfflineMsgSqlBean>? = MyApplication.getOfflineMessages()
        if (msgs != null && msgs.size > 0) {
            AppHolder.getInstance().getOfflineMsgHandler().saveOfflineSqlBeans(activity, msgs)
        }
        AppHolder.getInstance().getOfflineMsgHandler().onOfflineMessagesLoaded(activity)
        PreferenceStore.removePref(AppHolder.getContext(), "isLoadingOfflineMsg")

        // 告知服务端
        notifyOfflineSaved(activity)

        // 运行插入线程
        AppHolder.getInstance().getOfflineMsgHandler().startInsertThread()
    }

    private fun fetchMainOffline(activity: Activity?) {
        val task = QueryOfflineChatMsgTask(activity)
        task.queryOfflineMessages()
    }

    private fun fetchGroupOffline(activity: Activity?, entity: GroupEntity2) {
        val task = QueryOfflineChatMsgTask(activity, entity.g_id, entity.g_name)
        task.queryOfflineMessages()
    }
}
