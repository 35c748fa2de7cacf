/*
 * Room data access for one-to-one messages in chat_msg_new, plus keyword search over both
 * chat_msg_new and groupchat_msg_new. Fixed queries revoke, delete, mark send state and prune
 * messages, keyed by fingerprint, peer uid or sender. The raw-query readers bind the account uid
 * as a parameter and paste an optional suffix string verbatim after it. Search methods return raw
 * Cursors that the caller reads by column name and must close.
 */
package com.renvovan.rainbowchat.room.dao

import android.database.Cursor

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RawQuery
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteQuery

import com.renvovan.rainbowchat.room.entity.ChatMsg

@Dao
interface ChatMsgDAO {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(entity: ChatMsg)

    @Delete
    fun delete(user: ChatMsg)

    @RawQuery
    fun get(query: SupportSQLiteQuery): ChatMsg

    /**
     * The suffix is raw SQL placed after the uid test, so it must start with something like "and
     * ..." or "order by ..."; null adds nothing. Room maps only the first returned row.
     */
    fun get(accountUid: String, suffix: String?):ChatMsg?{
        return get(SimpleSQLiteQuery("SELECT * FROM chat_msg_new where _acount_uid = ? ${suffix?:""}", arrayOf(accountUid)))
    }

    @RawQuery
    fun listHistory(query: SupportSQLiteQuery): List<ChatMsg>

    //suffix 为拼接在 uid 条件之后的额外查询语句
    fun listHistory(accountUid: String?,suffix: String?):List<ChatMsg>{
        // A null accountUid makes `_acount_uid = NULL`, which matches no row, so the list is
        // empty.
        return listHistory(SimpleSQLiteQuery("SELECT * FROM chat_msg_new where _acount_uid = ? ${suffix?:""}", arrayOf(accountUid)))
    }

    @RawQuery
    fun searchCursor(query: SupportSQLiteQuery): Cursor

    /**
     * Builds one row per peer (chatType 0) and per group (chatType 1), with cnt as the number of
     * text messages (msgType 0 or 10) containing the keyword. The four arguments fill the four ?
     * in order. Because date and text are bare columns beside count(), they come from one row of
     * the group and need not be the newest. Any % or _ in keyword acts as a LIKE wildcard.
     */
    fun search(keyword:String,localUid:String): Cursor{
      return searchCursor(SimpleSQLiteQuery("""
        select chatType, cnt, dataId, date, text, fp, msgType
        from (
         (SELECT 0 as chatType, count(_uid) AS cnt, _uid as dataId, date, text, finger_print_of_protocal as fp, msgType
          FROM chat_msg_new
          WHERE _acount_uid = ?
            AND (msgType = 0 OR msgType = 10)
            AND text like '%' || ? || '%'
          GROUP BY _uid
          UNION all
          SELECT 1 as chatType, count(_gid) AS cnt, _gid as dataId, date, text, finger_print_of_protocal as fp, msgType
          FROM groupchat_msg_new
          WHERE _acount_uid = ?
            AND (msgType = 0 OR msgType = 10)
            AND text like '%' || ? || '%'
          GROUP BY _gid)) order by date desc
            """.trimIndent(), arrayOf(localUid, keyword, localUid, keyword)))
    }

    /**
     * Returns at most the 100 newest matching messages exchanged with one peer; uidOrGid is
     * compared with _uid.
     */
    fun searchDetail(localUid: String,uidOrGid: String,keyword: String): Cursor{
        return searchCursor(SimpleSQLiteQuery("""
       select _uid, senderId, senderDisplayName, date, text, finger_print_of_protocal, msgType
       from chat_msg_new
       where _acount_uid = ?
         and _uid = ?
         AND (msgType = 0 OR msgType = 10)
         AND text like '%' || ? || '%'
       order by date desc limit 100
            """.trimIndent(), arrayOf(localUid, uidOrGid, keyword)));
     }

    /**
     * Same search as searchDetail, but over one group's messages, with uidOrGid compared to _gid.
     */
    fun searchGroupDetail(localUid: String,uidOrGid: String,keyword: String): Cursor{
        return searchCursor(SimpleSQLiteQuery("""
       select _gid, senderId, senderDisplayName, date, text, finger_print_of_protocal, msgType
       from groupchat_msg_new
       where _acount_uid = ?
         and _gid = ?
         AND (msgType = 0 OR msgType = 10)
         AND text like '%' || ? || '%'
       order by date desc limit 100
            """.trimIndent(), arrayOf(localUid, uidOrGid, keyword)));
    }

    @Query("update chat_msg_new set msgType = :msgType, text = :textObj where _acount_uid =:acountUidOfOwner and finger_print_of_protocal = :fpForMessage ")
    fun updateForRevoke(msgType: String,textObj:String,acountUidOfOwner:String,fpForMessage:String):Int

    @Query("delete from chat_msg_new where _acount_uid =:acountUidOfOwner and _uid = :srcUid")
    fun deleteHistory(acountUidOfOwner: String,srcUid:String)

    @Query("delete from chat_msg_new where _acount_uid =:acountUidOfOwner and finger_print_of_protocal = :fpForMessage")
    fun deleteHistoryWithFp(acountUidOfOwner: String,fpForMessage:String)

    @Query("update chat_msg_new set send_state = :state where finger_print_of_protocal = :fingerPrint")
    fun updateMsgSendState(fingerPrint: String?, state: Int)

    @Query("update chat_msg_new set user_head_url = '' where senderId = :uid")
    fun clearUserHeadUrl(uid:String?)

    @Query(
        """
        DELETE FROM chat_msg_new WHERE rowid NOT IN( SELECT MIN(rowid) FROM chat_msg_new GROUP BY finger_print_of_protocal)    
        """
    )
    /**
     * Keeps the lowest rowid per fingerprint across all accounts; rows with null fingerprints form
     * one group and only one of them is kept.
     */
    fun removeAlarmRepeatMsg()
}
