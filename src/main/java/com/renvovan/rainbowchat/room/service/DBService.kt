/*
 * Reads and writes the app's local Room database for three kinds of records: alarm-history
 * entries, one-to-one chat messages and group chat messages, plus RedPakLog records stored as JSON
 * inside group message rows. Most alarm queries are scoped to the logged-in account through
 * localUserUid and quietly do nothing, or return an empty list, when no user is available. Chat
 * queries instead take the owner account explicitly. Many of them build a SQL fragment starting
 * with "and", escaped through quoteSql, and pass it to a DAO query. updateRedPakLogSql only queues
 * SQL statements, and execute later runs such a queue in one transaction.
 */
package com.renvovan.rainbowchat.room.service

import android.annotation.SuppressLint
import android.database.Cursor
import android.text.TextUtils

import com.alibaba.fastjson.JSON
import com.google.gson.Gson
import com.renvovan.rainbowchat.bean.Message2
import com.renvovan.rainbowchat.bean.OfflineMsgSqlBean
import com.renvovan.rainbowchat.global.RedPakLog
import com.renvovan.rainbowchat.im.dto.RevokedMeta
import com.renvovan.rainbowchat.logic.search.model.MsgDetailSearchResult
import com.renvovan.rainbowchat.logic.search.model.MsgSummarySearchResult
import com.renvovan.rainbowchat.room.RoomDB
import com.renvovan.rainbowchat.room.entity.AlarmsHistory
import com.renvovan.rainbowchat.room.entity.GroupChatMsg
import com.renvovan.rainbowchat.room.mapFToDTO
import com.renvovan.rainbowchat.room.mapFToDTOList
import com.renvovan.rainbowchat.room.mapGToDTO
import com.renvovan.rainbowchat.room.mapGToDTOList
import com.renvovan.rainbowchat.room.mapToAlarmDO
import com.renvovan.rainbowchat.room.mapToAlarmDTOList
import com.renvovan.rainbowchat.room.mapToFDO
import com.renvovan.rainbowchat.room.mapToGDO
import com.renvovan.rainbowchat.room.next

import app.util.AppLog
import app.AppContext
import text.StringUtils
import alarm.AlarmItem

import java.text.SimpleDateFormat
import java.util.Date

object DBService {
    /**
     * Re-read on every access, so it follows login changes. It is null when there is no app
     * instance or no local user info.
     */
    val localUserUid: String?
        get() = AppContext.getInstance()?.localUserInfo?.user_uid

    @SuppressLint("SimpleDateFormat")
    fun now(): String {
        // A new formatter is made per call because SimpleDateFormat is not thread-safe. Output is
        // 24-hour, to the second, in the device's default time zone.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        return sdf.format(Date())
    }

    fun saveAlarms(alarms: List<AlarmsHistory>) {
        RoomDB.alarmHistoryDAO().insertAll(alarms)
    }

    /**
     * Unlike the methods below, this list is not filtered by the logged-in account.
     */
    fun listAlarmHistoryAll(): List<AlarmItem> {
        return RoomDB.alarmHistoryDAO()
            .listAll()
            .mapToAlarmDTOList()
    }

    fun listAlarmHistory(): List<AlarmItem> {
        return localUserUid?.let {
            RoomDB.alarmHistoryDAO()
                .listHistory(it).mapToAlarmDTOList()
        } ?: ArrayList()
    }

    fun listAlarmTopHistory(): List<AlarmItem> {
        return localUserUid?.let {
            RoomDB.alarmHistoryDAO()
                .listTopHistory(it).mapToAlarmDTOList()
        } ?: ArrayList()
    }

    fun listAlarmNotTopHistory(): List<AlarmItem> = localUserUid?.let {
        RoomDB.alarmHistoryDAO()
            .listNotTopHistory(it).mapToAlarmDTOList()
    } ?: ArrayList()

    /**
     * A null type is passed on as null rather than as a string. Without a logged-in user nothing
     * is deleted.
     */
    fun deleteAlarmHistory(type: Int?, uid: String?) {
        localUserUid?.let {
            RoomDB.alarmHistoryDAO()
                .deleteHistory(
                    type?.toString(),
                    uid,
                    it
                )
        }
    }

    fun removeAlarmRepeatMsg() {
        RoomDB.alarmHistoryDAO().removeAlarmRepeatMsg()
    }

    /**
     * The entity is stamped with now() before its fields are passed one by one to the DAO update.
     */
    fun updateAlarmHistory(data: AlarmItem) {
        localUserUid?.let {
            val entity = data.mapToAlarmDO(it)
            entity.updateTime = now()
            RoomDB.alarmHistoryDAO().update(
                entity.title,
                entity.alarmContent,
                entity.date,
                entity.flagNum,
                entity.isAlwaysTop,
                entity.dataId,
                entity.userHeadUrl,
                entity.updateTime
            )
        }
    }

    fun updateAlarmHistoryAlwaysTop(data: AlarmItem) {
        localUserUid?.let {
            val entity = data.mapToAlarmDO(it)
            // Only the top flag and the update time are written; the other mapped fields are
            // ignored.
            RoomDB.alarmHistoryDAO().updateAlwaysTop(
                entity.dataId, entity.isAlwaysTop, now()
            )
        }
    }

    fun insertAlarmHistory(data: AlarmItem) {
        localUserUid?.let {
            val entity = data.mapToAlarmDO(it)
            entity.updateTime = now()
            RoomDB.alarmHistoryDAO().insert(entity)
        }
    }

    fun listFChatHistory(
        uid_of_my_acount: String?,
        uid: String?,
        rid: String?,
        isUpdate: Boolean = false
    ): List<Message2> {
        // An empty, null or "0" rid loads the newest 80 messages. Otherwise isUpdate picks newer
        // (>) or older (<) ids. For example, rid "120" with isUpdate false yields "and _id< 120
        // order by date desc limit 0, 80". Parsing rid to Long keeps it numeric, and a non-numeric
        // rid throws NumberFormatException.
        val sql: String = if (rid.isNullOrEmpty() || "0" == rid) {
            "and _uid = '${quoteSql(uid)}' order by date desc limit 0, 80"
        } else {
            "and _uid = '" + quoteSql(uid) + "' and _id" + (if (isUpdate) ">" else "<") +
                    ' ' + rid.trim().toLong() + " order by date desc limit 0, 80"
        }
        // The friend list is also passed through next(isUpdate); the group version below returns
        // the mapped list directly.
        return RoomDB.chatMsgDAO()
            .listHistory(uid_of_my_acount, sql)
            .mapFToDTOList()
            .next(isUpdate)
    }

    fun listGChatHistory(
        uid_of_my_acount: String?,
        gid: String?,
        rid: String?,
        isUpdate: Boolean
    ): List<Message2>? {
        // Same paging rule as listFChatHistory, filtered on _gid instead of _uid.
        val sql: String = if (rid.isNullOrEmpty() || "0" == rid) {
            "and _gid = '${quoteSql(gid)}' order by date desc limit 0, 80"
        } else {
            "and _gid = '" + quoteSql(gid) + "' and _id " + (if (isUpdate) ">" else "<") +
                    ' ' + rid.trim().toLong() + " order by date desc limit 0, 80"
        }
        return RoomDB.groupChatMsgDAO()
            .listHistory(uid_of_my_acount, sql)
            .mapGToDTOList()
    }

    fun listRedPakLog(gid: String): List<GroupChatMsg>? {
        val ac = localUserUid
        // has logined
        return if (ac != null) {
            // Unlike the history pages, this one sorts by date ascending and returns raw entities
            // without DTO mapping. It returns null when nobody is logged in.
            val src = "and _gid = '${quoteSql(gid)}' and msgType = 10 order by date limit 80"
            RoomDB.groupChatMsgDAO()
                .listHistory(ac, src)
        } else null
    }

    fun removeFChatRepeatMsg() {
        RoomDB.chatMsgDAO().removeAlarmRepeatMsg()
    }

    fun removeGChatRepeatMsg() {
        RoomDB.groupChatMsgDAO().removeAlarmRepeatMsg()
    }

    /**
     * Only the group message table is counted, by fingerprint.
     */
    fun exist(fp: String): Boolean {
        val count = RoomDB.groupChatMsgDAO().count(fp)
        return count > 0
    }

    fun clearAlarmHistoryAllUnread() {
        localUserUid?.let {
            RoomDB.alarmHistoryDAO()
                .clearAllUnread(it)
        }
    }

    fun insertFChatHistory(acountUidOfOwner: String, uid: String, data: Message2) {
        val entity = data.mapToFDO(acountUidOfOwner, uid)
        RoomDB.chatMsgDAO().insert(entity)
    }

    fun insertGChatHistory(acountUidOfOwner: String, gid: String, data: Message2) {
        val entity = data.mapToGDO(acountUidOfOwner, gid)
        entity.updateTime = now()
        RoomDB.groupChatMsgDAO().insert(entity)
    }

    fun updateFChatForRevoke(acountUidOfOwner: String, fpForMessage: String, textObj: RevokedMeta): Int {
        // The owner's message matching the fingerprint gets the fixed value "91" and the
        // RevokedMeta JSON. The DAO's Int result is returned unchanged.
        return RoomDB.chatMsgDAO().updateForRevoke(
            acountUidOfOwner, fpForMessage,
            "91", RevokedMeta.toJSON(textObj)
        )
    }

    fun updateGChatForRevoke(acountUidOfOwner: String, fpForMessage: String, textObj: RevokedMeta): Int {
        return RoomDB.groupChatMsgDAO().updateForRevoke(
            acountUidOfOwner, fpForMessage,
            "91", RevokedMeta.toJSON(textObj)
        )
    }

    fun getFChatMsgDbByFp(acountUidOfOwner: String, msgFp: String): Message2? {
        // Returns null when no row matches the fingerprint.
        return RoomDB.chatMsgDAO()
            .get(acountUidOfOwner, "and finger_print_of_protocal='${quoteSql(msgFp)}'")
            ?.mapFToDTO()
    }

    fun getGChatMsgDbByFp(acountUidOfOwner: String, msgFp: String): Message2? {
        return RoomDB.groupChatMsgDAO()
            .get(acountUidOfOwner, "and finger_print_of_protocal='${quoteSql(msgFp)}'")
            ?.mapGToDTO()
    }

    fun deleteFChatHistoryWithFp(acountUidOfOwner: String, fpForMessage: String) {
        RoomDB.chatMsgDAO().deleteHistoryWithFp(acountUidOfOwner, fpForMessage)
    }

    fun deleteGChatHistoryWithFp(acountUidOfOwner: String, fpForMessage: String) {
        RoomDB.groupChatMsgDAO().deleteHistoryWithFp(acountUidOfOwner, fpForMessage)
    }

    fun deleteFChatHistory(acountUidOfOwner: String, srcUid: String) {
        RoomDB.chatMsgDAO().deleteHistory(acountUidOfOwner, srcUid)
    }

    fun deleteGChatHistory(acountUidOfOwner: String, gid: String) {
        RoomDB.groupChatMsgDAO().deleteHistory(acountUidOfOwner, gid)
    }

    fun searchMessagesSummery(keyword: String, type: Int): ArrayList<MsgSummarySearchResult> {
        val results = ArrayList<MsgSummarySearchResult>()
        // Both searches return an empty list when nobody is logged in or the keyword counts as
        // empty.
        val uid = localUserUid ?: return results
        if (StringUtils.isEmpty(keyword, true)) {
            return results
        }
        // Columns are read by position 0 to 6, so the DAO's select order must match these
        // assignments. On an empty cursor isAfterLast is true right after moveToFirst, so the loop
        // is skipped.
        val cursor: Cursor = RoomDB.chatMsgDAO().search(keyword, uid)
        cursor.moveToFirst()
        while (!cursor.isAfterLast) {
            val item = MsgSummarySearchResult()
            item.chatType = cursor.getInt(0)
            item.resultCount = cursor.getInt(1)
            item.dataId = cursor.getString(2)
            item.date = cursor.getLong(3)
            item.text = cursor.getString(4)
            item.fp = cursor.getString(5)
            item.msgType = cursor.getInt(6)
            results.add(item)
            cursor.moveToNext()
        }
        cursor.close()
        return results
    }

    fun searchMessagesDetail(type: Int, uidOrGid: String, keyword: String): ArrayList<MsgDetailSearchResult> {
        val results = ArrayList<MsgDetailSearchResult>()
        val uid = localUserUid ?: return results
        if (StringUtils.isEmpty(keyword, true)) {
            return results
        }
        // 0 = friend chat, 1 = group chat
        val cursor = when (type) {
            0 -> RoomDB.chatMsgDAO().searchDetail(uid, uidOrGid, keyword)
            1 -> RoomDB.chatMsgDAO().searchGroupDetail(uid, uidOrGid, keyword)
            else -> return results
        }
        cursor.moveToFirst()
        while (!cursor.isAfterLast) {
            val item = MsgDetailSearchResult()
            item.chatType = type
            // Each detail row is one hit, so the count is fixed at 1, unlike the summary, which
            // reads it from column 1.
            item.resultCount = 1
            item.dataId = cursor.getString(0)
            item.senderId = cursor.getString(1)
            item.senderDisplayName = cursor.getString(2)
            item.date = cursor.getLong(3)
            item.text = cursor.getString(4)
            item.fp = cursor.getString(5)
            item.msgType = cursor.getInt(6)
            results.add(item)
            cursor.moveToNext()
        }
        cursor.close()
        return results
    }

    // Loads the messages whose _id lies within 80 of rid
    fun findFChatHisFpAfter(acountUidOfOwner: String, id: String, rid: String, firstRid: String): List<Message2> {
        // For rid "500", fromRid becomes "420" and rid2 becomes 580, so the window is _id >= 420
        // and _id < 580, ordered by date ascending. A non-numeric rid throws
        // NumberFormatException.
        var fromRid = rid
        var rid2 = 0L
        if (!TextUtils.isEmpty(fromRid)) {
            val l_rid = fromRid.toLong()
            rid2 = l_rid + 80
            fromRid = (l_rid - 80).toString()
        }
        return RoomDB.chatMsgDAO().listHistory(
            acountUidOfOwner,
            "and _uid='${quoteSql(id)}' " +
                    " and _id >= $fromRid and _id < $rid2" +
                    " order by date"
        )
            .mapFToDTOList()
    }

    // Loads the messages whose _id lies within 80 of rid
    fun findGChatHisFpAfter(acountUidOfOwner: String, id: String, rid: String, firstRid: String): List<Message2> {
        // Same window as findFChatHisFpAfter: rid "500" gives _id from 420 up to but not including
        // 580, filtered on _gid.
        var fromRid = rid
        var rid2 = 0L
        if (!TextUtils.isEmpty(fromRid)) {
            val l_rid = fromRid.toLong()
            rid2 = l_rid + 80
            fromRid = (l_rid - 80).toString()
        }
        return RoomDB.groupChatMsgDAO().listHistory(
            acountUidOfOwner,
            "and _gid='${quoteSql(id)}' " +
                    "and _id >= $fromRid and _id < $rid2" +
                    " order by date"
        )
            .mapGToDTOList()
    }

    fun execute(sql: List<OfflineMsgSqlBean>) {
        RoomDB
            .get().openHelper
            .writableDatabase.apply {
                // All statements share one transaction. A failing statement is logged and skipped,
                // and the transaction is still marked successful, so the others commit together.
                beginTransaction()
                for (item in sql) {
                    try {
                        // Entries carrying bindArgs use the parameterized execSQL overload.
                        // Entries from updateRedPakLogSql carry only literal SQL and take the
                        // other branch.
                        if (item.bindArgs != null)
                            execSQL(item.sql, item.bindArgs)
                        else
                            execSQL(item.sql)
                    } catch (e: Exception) {
                        // The exception is swallowed after logging, so callers get no sign that a
                        // statement failed.
                        AppLog.logDebug("ROOM_DB", e.message)
                    }
                }
                setTransactionSuccessful()
                endTransaction()
            }
    }

    fun clearAlarmHistoryUserHeadUrl() {
        localUserUid?.let {
            RoomDB.alarmHistoryDAO().clearUserHeadUrl(it)
        }
    }

    fun clearFChatUserHeadUrl(uid: String?) {
        RoomDB.chatMsgDAO().clearUserHeadUrl(uid)
    }

    fun clearGChatUserHeadUrl(gid: String?) {
        RoomDB.groupChatMsgDAO().clearUserHeadUrl(gid)
    }

    fun updateFChatMsgSendState(fp: String?, sendState: Int) {
        RoomDB.chatMsgDAO().updateMsgSendState(fp, sendState)
    }

    fun updateGChatMsgSendState(fp: String?, sendState: Int) {
        RoomDB.groupChatMsgDAO().updateMsgSendState(fp, sendState)
    }

    fun getRedPakLog(wid: String): RedPakLog? {
        val ac = localUserUid ?: return null
        val json = RoomDB.groupChatMsgDAO()
            .getRedPakLog(wid, ac)
        // The log is written with fastjson (JSON.toJSONString) but read with Gson, so field names
        // must map the same way in both libraries. An empty or null JSON string yields null.
        return if (TextUtils.isEmpty(json)) null else Gson().fromJson(json, RedPakLog::class.java)
    }

    fun updateRedPakLog(wid: String, log: RedPakLog) {
        // Without a logged-in user nothing is written.
        val ac = localUserUid ?: return
        val json = JSON.toJSONString(log)
        val dao = RoomDB
            .groupChatMsgDAO()
        dao.updateRedPakLog(wid, json!!, ac)
    }

    fun updateRedPakLogSql(wid: String, log: RedPakLog, sqlCacheList: MutableList<OfflineMsgSqlBean>) {
        val uid = localUserUid ?: return
        val json = JSON.toJSONString(log)
        // Builds an update setting ex2 to the JSON, with quotes doubled by hand, where ex1 is wid
        // and the row belongs to the current account. Nothing runs here; the statement waits in
        // sqlCacheList until execute.
        val sql = "update groupchat_msg_new set ex2 = '" +
                json!!.replace("'", "''") +
                "' where ex1 = '" + quoteSql(wid) + "' and " + " _acount_uid ='" + quoteSql(uid) + "'"
        // No bindArgs are set, so execute runs this with plain execSQL.
        val sqlBean = OfflineMsgSqlBean()
        sqlBean.sql = sql
        sqlCacheList.add(sqlBean)
    }

    /**
     * Doubles single quotes for literals inside single quotes: a'b becomes a''b. A null value
     * becomes the text "null" through toString.
     */
    private fun quoteSql(value: String?): String = value.toString().replace("'", "''")
}
