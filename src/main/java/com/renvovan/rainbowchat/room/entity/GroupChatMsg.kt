/*
 * Maps one group chat message to a row of the Room table groupchat_msg_new, keyed by account and
 * group gid, with the same unique fingerprint index as the one-to-one message table, so a repeated
 * non-null fingerprint fails on insert.
 */
package com.renvovan.rainbowchat.room.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * 群聊聊天消息记录数据模型
 * 对应SQLite里的表 —— groupchat_msg_new
 *
 */
@Entity(tableName = "groupchat_msg_new",
    indices = [Index(
        value = ["finger_print_of_protocal"],
        orders = [Index.Order.ASC],
        unique = true,
        name = "groupchat_msg_new_index")
    ])
/**
 * Beyond the one-to-one message columns it stores a parent message fingerprint and two extra
 * string columns, ex1 and ex2. The send_state default of 1 applies only when an insert leaves that
 * column out.
 */
data class GroupChatMsg(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    var id:Int?=null,

    // 聊天双方中您自己的uid
    @ColumnInfo(name = "_acount_uid")
    var accountUid:String?=null,

    //此群聊的gid
    // 消息记录，但无论单方还是群聊，该字段，都表示为“聊天记录归属于哪个对象的”/“你正在与谁聊天”。
    @ColumnInfo(name = "_gid")
    var gid:String?=null,

    @ColumnInfo(name = "senderId")
    var senderId:String?=null,

    @ColumnInfo(name = "senderDisplayName")
    var senderDisplayName:String?=null,

    @ColumnInfo(name = "date")
    var date:Long?=null,

    @ColumnInfo(name = "msgType")
    var msgType:String?=null,
    //  消息指纹码，是该消息的唯一标识码
    @ColumnInfo(name="finger_print_of_protocal")
    var fingerPrintOfProtocal:String?=null,
    //  该消息关联的父消息指纹码。
    @ColumnInfo(name="finger_print_of_parent")
    var fingerPrintOfParent:String?=null,

    //  该消息关联的头像url地址。
    @ColumnInfo(name="user_head_url")
    var userHeadUrl:String?=null,

    /**
     * 消息发送状态
     */
    @ColumnInfo(name ="send_state",defaultValue = "1")
    var sendState:Int?=null,

    @ColumnInfo(name = "text")
    var text:String?=null,
    @ColumnInfo(name = "ex1")
    var ex1:String?=null,
    @ColumnInfo(name = "ex2")
    var ex2:String?=null,

    /**
     * 最近更新时间
     */
    @ColumnInfo(name = "_update_time")
    var updateTime: String?=null
) {
    /**
     * Room ignores this constructor and builds rows through the primary one, and this(null) yields
     * an instance with every property null.
     */
    @Ignore
    constructor() : this(null)
}
