/*
 * Room data access for alarms_history_new, which holds one entry per dataId for each account (the
 * dataId index is unique), with a title, content, unread count and pin flag. Inserts replace rows
 * that clash on that index. Reads filter by account and sort by date, oldest first; a null
 * is_always_top means not pinned, any other value means pinned. The update and head-url methods
 * match on dataId alone, so they change matching rows of every account.
 */
package com.renvovan.rainbowchat.room.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.renvovan.rainbowchat.room.entity.AlarmsHistory

@Dao
interface AlarmHistoryDAO {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(entity: AlarmsHistory)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(users: List<AlarmsHistory>)

    @Delete
    fun delete(user: AlarmsHistory)

    @Query("SELECT * FROM alarms_history_new")
    fun listAll(): List<AlarmsHistory>

    /**
     * Returns pinned and unpinned entries together, in date order.
     */
    @Query("SELECT * FROM alarms_history_new where _acount_uid = :accountUid order by date asc")
    fun listHistory(accountUid: String): List<AlarmsHistory>

    //只查询非置顶消息
    @Query("SELECT * FROM alarms_history_new where _acount_uid = :accountUid and is_always_top is null order by date asc")
    fun listNotTopHistory(accountUid: String): List<AlarmsHistory>

    //只查询置顶消息
    @Query("SELECT * FROM alarms_history_new where _acount_uid = :accountUid and is_always_top is not null order by date asc")
    fun listTopHistory(accountUid: String): List<AlarmsHistory>

    @Query("""
        delete from alarms_history_new
        where _acount_uid = :uid
        and  alarmType = :alarmType
        and  dataId = :dataId
        """)
    /**
     * Binding a null alarmType or dataId makes its `=` test never true, so nothing is deleted.
     */
    fun deleteHistory(alarmType: String?, dataId: String?, uid: String)

    @Query("""
        update alarms_history_new set 
            title = :title,
            date = :date,
            user_head_url = :headUrl,
            flag_num = :flagNum,
            alarm_content = :alarmContent,
            is_always_top = :isAlwaysTop,
            _update_time = :updateTime
        where dataId = :dataId
        """)
    /**
     * Every listed column is overwritten, so a null argument stores NULL; a null isAlwaysTop
     * therefore also unpins the entry.
     */
    fun update(title:String?,alarmContent:String?,date: Long?,
               flagNum:String?,isAlwaysTop:String?,dataId:String?,
               headUrl:String?,updateTime:String?)

    @Query("""
        update alarms_history_new set 
            is_always_top = :isAlwaysTop,
            _update_time = :updateTime
        where dataId = :dataId
        """)
    /**
     * Passing null moves the entry into listNotTopHistory; any non-null string moves it into
     * listTopHistory.
     */
    fun updateAlwaysTop(dataId:String?,isAlwaysTop:String?,
               updateTime:String?)

    @Query("""
        update alarms_history_new set 
            user_head_url = ''
        where dataId = :uid
        """)
    /**
     * The uid argument is compared with dataId, not with _acount_uid.
     */
    fun clearUserHeadUrl(uid:String?)

    @Query("""
        update alarms_history_new set 
            flag_num = '0'
        where _acount_uid = :uid
        """)
    /**
     * Stores the text '0' in flag_num for every entry of the account.
     */
    fun clearAllUnread(uid: String)

    @Query(
        """
        DELETE FROM alarms_history_new WHERE rowid NOT IN( SELECT MIN(rowid) FROM alarms_history_new GROUP BY dataId)
    """
    )
    /**
     * Keeps only the lowest rowid in each dataId group across all accounts; rows with a null
     * dataId fall into one group, so only one of them survives.
     */
    fun removeAlarmRepeatMsg()
}
