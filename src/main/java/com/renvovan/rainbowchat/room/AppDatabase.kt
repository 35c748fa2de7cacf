/*
 * Declares the Room database with three entity tables at schema version 17. Room generates the DAO
 * accessors, and RoomDB builds the database with the 16-to-17 migration. Raising the version needs
 * a matching Migration, or Room cannot open older files.
 */
package com.renvovan.rainbowchat.room

import androidx.room.Database
import androidx.room.RoomDatabase
import com.renvovan.rainbowchat.room.dao.AlarmHistoryDAO
import com.renvovan.rainbowchat.room.dao.ChatMsgDAO
import com.renvovan.rainbowchat.room.dao.GroupChatMsgDAO
import com.renvovan.rainbowchat.room.entity.AlarmsHistory
import com.renvovan.rainbowchat.room.entity.ChatMsg
import com.renvovan.rainbowchat.room.entity.GroupChatMsg

@Database(
    entities = [AlarmsHistory::class, ChatMsg::class, GroupChatMsg::class],
    version = 17,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {

    abstract fun alarmHistoryDAO(): AlarmHistoryDAO

    abstract fun chatMsgDAO(): ChatMsgDAO

    abstract fun groupChatMsgDAO(): GroupChatMsgDAO
}
