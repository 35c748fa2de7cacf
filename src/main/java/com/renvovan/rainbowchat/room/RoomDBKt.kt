/*
 * Migrates the schema from version 16 to 17 by rebuilding three tables the same way. Each gets a
 * _new copy, then a unique index, then a copy of every row with its columns listed explicitly. The
 * steps must run in this order, since the index and the insert need the table to exist.
 * groupchat_msg_new then gets ex1 and ex2 columns.
 */
@file:JvmName("RoomDBKt")

package com.renvovan.rainbowchat.room

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

val MIGRATION_16_17 = object : Migration(16, 17) {
    // The unique index on dataId is created before the copy. If two old alarm rows share a
    // non-NULL dataId, the insert throws a constraint error and migrate fails. Rows with NULL
    // dataId are not blocked, because SQLite lets a unique index hold many NULLs.
    override fun migrate(database: SupportSQLiteDatabase) {
        // 1. 创建新表
        database.execSQL(
            """create table alarms_history_new
(
    _id           INTEGER
        primary key autoincrement,
    _acount_uid   TEXT,
    alarmType     TEXT,
    dataId        TEXT,
    title         TEXT,
    alarm_content TEXT,
    date          INTEGER,
    flag_num      TEXT,
    extra_string1 TEXT,
    is_always_top TEXT,
    user_head_url TEXT,
    _update_time  TEXT
);"""
        )

        // 2. 创建唯一索引
        database.execSQL(
            """create unique index alarms_history_new_index
    on alarms_history_new (dataId);"""
        )

        // 复制数据
        database.execSQL(
            """            INSERT INTO alarms_history_new (
            _id,
    _acount_uid,
    alarmType,
    dataId,
    title,
    alarm_content,
    date,
    flag_num,
    extra_string1,
    is_always_top,
    user_head_url,
    _update_time
)
SELECT
            _id,
    _acount_uid,
    alarmType,
    dataId,
    title,
    alarm_content,
    date,
    flag_num,
    extra_string1,
    is_always_top,
    user_head_url,
    _update_time
FROM
    alarms_history
            """
        )


        // send_state defaults to 1 only for rows inserted without it; copied rows keep their old
        // value, including NULL.
        database.execSQL(
            """create table chat_msg_new
(
    _id                      INTEGER
        primary key autoincrement,
    _acount_uid              TEXT,
    _uid                     TEXT,
    senderId                 TEXT,
    senderDisplayName        TEXT,
    date                     INTEGER,
    msgType                  TEXT,
    finger_print_of_protocal TEXT,
    user_head_url            TEXT,
    send_state               INTEGER   default 1,
    text                     TEXT,
    _update_time             TEXT
);

"""
        )

        // Unique on finger_print_of_protocal, so duplicate non-NULL fingerprints in chat_msg make
        // the copy below throw.
        database.execSQL(
            """create unique index chat_msg_new_index
    on chat_msg_new (finger_print_of_protocal);"""
        )


        // _id is copied explicitly, so each row keeps the id the mappers expose as idStr.
        // AUTOINCREMENT then continues above the largest copied id.
        database.execSQL(
            """            insert into chat_msg_new (
            _id,
                   _acount_uid,
                   _uid,
                   senderId,
                   senderDisplayName,
                   date,
                   msgType,
                   finger_print_of_protocal,
                   user_head_url,
                   send_state,
                   text,
                   _update_time
            ) select _id,
       _acount_uid,
       _uid,
       senderId,
       senderDisplayName,
       date,
       msgType,
       finger_print_of_protocal,
       user_head_url,
       send_state,
       text,
       _update_time
from chat_msg"""
        )


        database.execSQL(
            """create table groupchat_msg_new
(
    _id                      INTEGER
        primary key autoincrement,
    _acount_uid              TEXT,
    _gid                     TEXT,
    senderId                 TEXT,
    senderDisplayName        TEXT,
    date                     INTEGER,
    msgType                  TEXT,
    finger_print_of_protocal TEXT,
    finger_print_of_parent   TEXT,
    text                     TEXT,
    user_head_url            TEXT,
    send_state               INTEGER   default 1,
    _update_time             TEXT
);"""
        )

        // Same rule as chat_msg_new: duplicate non-NULL fingerprints in groupchat_msg make the
        // copy throw.
        database.execSQL(
            """ create unique index groupchat_msg_new_index
on groupchat_msg_new (finger_print_of_protocal);"""
        )


        database.execSQL(
            """insert into groupchat_msg_new (
    _id,
    _acount_uid,
    _gid,
    senderId,
    senderDisplayName,
    date,
    msgType,
    finger_print_of_protocal,
    finger_print_of_parent,
    text,
    user_head_url,
    send_state,
    _update_time
    )
    select _id,
        _acount_uid,
        _gid,
        senderId,
        senderDisplayName,
        date,
        msgType,
        finger_print_of_protocal,
        finger_print_of_parent,
        text,
        user_head_url,
        send_state,
        _update_time
        from groupchat_msg"""
        )

        // These columns are added after the copy, so every migrated group row has NULL ex1 and ex2
        // until it is rewritten.
        database.execSQL("""ALTER TABLE groupchat_msg_new ADD COLUMN ex1 Text""")
        database.execSQL("""ALTER TABLE groupchat_msg_new ADD COLUMN ex2 Text""")
    }
}
