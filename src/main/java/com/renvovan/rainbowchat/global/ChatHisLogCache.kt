/*
 * Keeps a process-wide, thread-safe map from a chat key to the id of the message shown at the top
 * of that chat's list. When a chat screen is torn down, destroyListView saves that id and then
 * calls the adapter's teardown. Other code reads or drops an entry through get, remove and clear.
 */
package com.renvovan.rainbowchat.global

import android.widget.ListView
import com.renvovan.rainbowchat.bean.Message2
import com.renvovan.rainbowchat.logic.chat_root.AbstractChattingListAdapter
import java.util.concurrent.ConcurrentHashMap

object ChatHisLogCache {
    private val concurrentMap: ConcurrentHashMap<String, String> = ConcurrentHashMap()
    val map: ConcurrentHashMap<String, String>
        get() = concurrentMap

    fun put(uid: String, item: String) {
        concurrentMap[uid] = item
    }

    operator fun get(id: String): String? = concurrentMap[id]

    fun remove(s: String?) {
        if (s != null) {
            concurrentMap.remove(s)
        }
    }

    fun clear() {
        concurrentMap.clear()
    }

    /**
     * 记录聊天窗口中显示的页面第一行的聊天消息id
     */
    fun destroyListView(
            adapter: AbstractChattingListAdapter?,
            listView: ListView?,
            id: String
    ) {
        if (adapter == null) {
            return
        }
        // Nothing is saved when the last item is visible, and no entry is removed, so any id saved
        // earlier for this key stays.
        if (listView != null && !adapter.isLastItemVisible) {
            val vappos = listView.firstVisiblePosition
            val vos: List<Message2> = adapter.listData
            // Indexing a position past the adapter's data would throw, so nothing is saved in that
            // case.
            if (vappos < vos.size) {
                val vo: Message2 = vos[vappos]
                val idStr = vo.idStr
                if (idStr != null) {
                    put(
                            id,
                            idStr
                    )
                }
            }
        }
        adapter.forParentDestraoy()
    }
}
