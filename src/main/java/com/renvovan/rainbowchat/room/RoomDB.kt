/*
 * Holds the database for the whole process. init must run before get or any DAO accessor,
 * otherwise db!! throws. allowMainThreadQueries lets DAO calls run on the main thread, and calling
 * init again replaces the instance.
 */
package com.renvovan.rainbowchat.room

import android.content.Context
import androidx.room.Room
import com.renvovan.rainbowchat.room.dao.AlarmHistoryDAO
import com.renvovan.rainbowchat.room.dao.ChatMsgDAO
import com.renvovan.rainbowchat.room.dao.GroupChatMsgDAO

object RoomDB {

    private var db: AppDatabase? = null

    fun get() = db!!

    fun chatMsgDAO() = get().chatMsgDAO()

    fun alarmHistoryDAO() = get().alarmHistoryDAO()

    fun groupChatMsgDAO() = get().groupChatMsgDAO()

    fun init(context: Context) {
        db = Room.databaseBuilder(context, AppDatabase::class.java, "rainbowchat_pro.db")
            .allowMainThreadQueries()
            .addMigrations(MIGRATION_16_17)
            .build()
    }
}
