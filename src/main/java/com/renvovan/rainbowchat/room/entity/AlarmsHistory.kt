package com.renvovan.rainbowchat.room.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * SQLite treats NULLs as distinct in a unique index, so several rows with a null dataId can still
 * be stored.
 */
@Entity(
    tableName = "alarms_history_new",
    indices = [Index(
        value = ["dataId"],
        name = "alarms_history_new_index",
        unique = true, orders = [Index.Order.ASC]
    )]
)
/**
 *dataId 建立的是唯一索引
 */
data class AlarmsHistory(
    @ColumnInfo(name = "date") var date: Long? = null,
    @ColumnInfo(name = "extra_string1") var extraString1: String? = null,
    @ColumnInfo(name = "alarmType") var alarmType: String? = null,
    @ColumnInfo(name = "user_head_url") var userHeadUrl: String? = null,
    @ColumnInfo(name = "dataId") var dataId: String? = null,
    @ColumnInfo(name = "flag_num") var flagNum: String? = null,
    @ColumnInfo(name = "alarm_content") var alarmContent: String? = null,
    @ColumnInfo(name = "_acount_uid") var accountUid: String? = null,
    @ColumnInfo(name = "is_always_top") var isAlwaysTop:String? = null,//是否置顶
    @ColumnInfo(name = "_update_time") var updateTime:String? = null,
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id:Int? = null,
    @ColumnInfo(name = "title") var title:String? = null
){
    /**
     * Room skips this constructor and builds rows through the primary one; calling it gives date 0
     * and leaves every other field null.
     */
    @Ignore
    constructor():this(date = 0)
}
