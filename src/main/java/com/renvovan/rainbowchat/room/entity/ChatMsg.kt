/*
 * Maps one chat message to a row of the Room table chat_msg_new, with every property nullable and
 * stored under an explicitly named column.
 */
package com.renvovan.rainbowchat.room.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The unique index on the fingerprint column makes a second insert with the same non-null
 * fingerprint fail as a constraint conflict, though SQLite still allows several NULL fingerprints.
 */
@Entity(tableName = "chat_msg_new",
    indices = [Index(
        value = ["finger_print_of_protocal"],
        orders = [Index.Order.ASC],
        unique = true,
        name = "chat_msg_new_index")
    ])
/**
 * Leaving id null lets SQLite assign the next row id on insert.
 */
data class ChatMsg (

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    var id:Int?=null,

    // 聊天双方中您自己的uid
    @ColumnInfo(name = "_acount_uid")
    var accountUid:String?=null,
    /**
     * （单聊时）为“另一方用户”的uid或（群聊时）为“此群聊的gid”
     *   消息记录，但无论单方还是群聊，该字段，都表示为“聊天记录归属于哪个对象的”/“你正在与谁聊天”。
     */
    @ColumnInfo(name = "_uid")
    var uid:String?=null,

    @ColumnInfo(name = "senderId")
    var senderId:String?=null,

    @ColumnInfo(name = "senderDisplayName")
    var senderDisplayName:String?=null,

    @ColumnInfo(name = "date")
    var date:Long?=null,

    @ColumnInfo(name = "msgType")
    var msgType:String?=null,

    /**
     *  消息指纹码，是该消息的唯一标识码
     */
    @ColumnInfo(name="finger_print_of_protocal")
    var fingerPrintOfProtocal:String?=null,

    /**
     *  该消息关联的头像url地址。
     */
    @ColumnInfo(name="user_head_url")
    var userHeadUrl:String?=null,

    /**
     * 消息发送状态
     */
    @ColumnInfo(name="send_state", defaultValue ="1")
    var sendState:Int?=null,

    @ColumnInfo(name = "text")
    var text:String?=null,

    /**
     * 最近更新时间
     */
    @ColumnInfo(name = "_update_time")
    var updateTime: String?=null

) {
    @Ignore
    constructor() : this(null)
}
