/*
 * Room data access for group messages in groupchat_msg_new. Its two readers use the same
 * account-plus-raw-suffix pattern as the one-to-one DAO, but always leave out msgType 93. Other
 * methods count, delete, revoke and mark messages by fingerprint, and read or write the ex2 column
 * of rows found by their ex1 value.
 */
package com.renvovan.rainbowchat.room.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RawQuery
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteQuery

import com.renvovan.rainbowchat.room.entity.GroupChatMsg

@Dao
interface GroupChatMsgDAO {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(entity: GroupChatMsg)

    @Delete
    fun delete(user: GroupChatMsg)

    @Query("select count(*) from groupchat_msg_new where finger_print_of_protocal = :fp")
    fun count(fp: String):Int

    @RawQuery
    fun _get(query: SupportSQLiteQuery): GroupChatMsg?

    fun get(accountUid: String, suffix: String?):GroupChatMsg?{
        // The msgType 93 filter comes before the suffix, so a suffix starting with "and" or "order
        // by" still applies to the filtered rows.
        return _get(SimpleSQLiteQuery("SELECT * FROM groupchat_msg_new where _acount_uid = ? and msgType != 93 ${suffix?:""}", arrayOf(accountUid)))
    }

    @RawQuery
    fun _listHistory(query: SupportSQLiteQuery): List<GroupChatMsg>

    fun listHistory(accountUid: String?, suffix: String?):List<GroupChatMsg>{
        return _listHistory(SimpleSQLiteQuery("SELECT * FROM groupchat_msg_new where _acount_uid = ? and msgType != 93 ${suffix?:""}", arrayOf(accountUid)))
    }

    @Query("delete from groupchat_msg_new where _acount_uid =:acountUidOfOwner and _gid = :gid")
    fun deleteHistory(acountUidOfOwner: String,gid:String)

    @Query("delete from groupchat_msg_new where _acount_uid =:acountUidOfOwner and finger_print_of_protocal = :fpForMessage")
    fun deleteHistoryWithFp(acountUidOfOwner: String,fpForMessage:String)

    @Query("update groupchat_msg_new set msgType = :msgType, text = :textObj where _acount_uid =:acountUidOfOwner and finger_print_of_protocal = :fpForMessage ")
    fun updateForRevoke(msgType: String,textObj:String,acountUidOfOwner:String,fpForMessage:String):Int

    /**
     * 更新指定指纹消息的发送状态
     */
    @Query("update groupchat_msg_new set send_state = :state where finger_print_of_protocal = :fingerPrint")
    fun updateMsgSendState(fingerPrint: String?, state: Int)


    @Query("update groupchat_msg_new set user_head_url = '' where senderId = :uid")
    fun clearUserHeadUrl(uid:String?)


    @Query("select ex2 from groupchat_msg_new where ex1 = :wid and  _acount_uid =:acountUidOfOwner")
    fun getRedPakLog(wid:String,acountUidOfOwner:String):String?


    @Query("update groupchat_msg_new set ex2 = :s where ex1 = :wid and  _acount_uid =:acountUidOfOwner")
    fun updateRedPakLog(s:String,wid:String,acountUidOfOwner:String)
    /**
     *删除群聊中重复保存的消息记录，以及7天前的消息
     */
    @Query("""
    DELETE
    FROM groupchat_msg_new
    WHERE (
    rowid NOT IN (SELECT MIN(rowid) FROM groupchat_msg_new GROUP BY finger_print_of_protocal)
    )
   or (
    date <= strftime('%s', 'now', '-7 days') * 1000
    )
        """)
    /**
     * Deletes duplicates (keeping the lowest rowid per fingerprint) and messages older than seven
     * days, for all accounts. strftime gives Unix seconds and the * 1000 matches the millisecond
     * date: at 1,700,000,000 s the cutoff is 1,699,395,200,000. A row with a null date is not
     * removed by the age test.
     */
    fun removeAlarmRepeatMsg()
}
