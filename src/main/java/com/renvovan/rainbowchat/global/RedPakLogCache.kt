/*
 * Keeps a thread-safe in-memory map from a wallet id to its RedPakLog. Items are added one at a
 * time with put, which creates the log on first use and keeps number equal to the set's size. A
 * whole log can also be stored at once, and putM fills a missing entry by parsing JSON carried in
 * a red-packet message.
 */
package com.renvovan.rainbowchat.global

import android.text.TextUtils
import com.google.gson.Gson
import com.renvovan.rainbowchat.bean.Message2
import com.renvovan.rainbowchat.logic.chat_root.CMsgType
import java.util.concurrent.ConcurrentHashMap

object RedPakLogCache {
    private val concurrentMap = ConcurrentHashMap<String, RedPakLog>()

    fun clear() {
        concurrentMap.clear()
    }

    operator fun get(wid: String): RedPakLog? {
        return concurrentMap[wid]
    }

    val map: ConcurrentHashMap<String, RedPakLog>
        get() = concurrentMap

    fun put(wid: String, item: RedPakLogItem): RedPakLog {
        var log: RedPakLog? = get(wid)
        if (log == null) {
            log = RedPakLog()
        }
        concurrentMap.put(wid, log)
        log.list.add(item)
        log.number = log.list.size
        return log
    }

    fun putM(m: Message2) {
        if (m.getMsgType() != CMsgType.TYPE_RED_PAK) {
            return
        }
        val wid: String? = m.ex1
        val log: String? = m.ex2
        if (TextUtils.isEmpty(log)) {
            return
        }
        // An entry that already exists is never overwritten by the message's JSON.
        if (get(wid!!) == null) {
            val log2: RedPakLog = Gson().fromJson(log, RedPakLog::class.java)
            put(wid, log2)
        }
    }

    fun put(walletId: String, log: RedPakLog) {
        concurrentMap.put(walletId, log)
    }
}
