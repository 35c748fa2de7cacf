/*
 * Converts between Room entities and the DTOs used by chat and alarm code. Group and private chat
 * rows map to and from Message2, and alarm items map to and from AlarmsHistory, with list helpers
 * on top. Only the group mappings carry fingerPrintOfParent, ex1 and ex2.
 */
@file:JvmName("DBExtKt")

package com.renvovan.rainbowchat.room

import alarm.AlarmItem
import com.renvovan.rainbowchat.bean.Message2
import com.renvovan.rainbowchat.logic.chat_root.model.Message
import com.renvovan.rainbowchat.room.entity.AlarmsHistory
import com.renvovan.rainbowchat.room.entity.ChatMsg
import com.renvovan.rainbowchat.room.entity.GroupChatMsg
import text.StringUtils

fun GroupChatMsg.mapGToDTO() = Message2().also { dto ->
    dto.idStr = id.toString()
    dto.senderId = senderId
    dto.senderDisplayName = senderDisplayName
    dto.date = date!!
    dto.text = text
    dto.fingerPrintOfProtocal = fingerPrintOfProtocal
    dto.fingerPrintOfParent = fingerPrintOfParent
    dto.msgType = StringUtils.toInt(msgType, -1)
    dto.headUrl = userHeadUrl
    dto.sendState = sendState
    dto.sendStatus = Message.SendStatus.beReceived
    dto.sendStatusSecondary = Message.SendStatusSecondary.none
    dto.downloadStatus.status = Message.DownloadStatus.NONE
	dto.ex1 = ex1
	dto.ex2 = ex2
}

fun ChatMsg.mapFToDTO() = Message2().also { dto ->
    dto.idStr = id.toString()
    dto.senderId = senderId
    dto.senderDisplayName = senderDisplayName
    dto.date = date!!
    dto.text = text
    dto.fingerPrintOfProtocal = fingerPrintOfProtocal
    dto.msgType = StringUtils.toInt(msgType, -1)
    dto.headUrl = userHeadUrl
    dto.sendState = sendState
    dto.sendStatus = Message.SendStatus.beReceived
    dto.sendStatusSecondary = Message.SendStatusSecondary.none
    dto.downloadStatus.status = Message.DownloadStatus.NONE
}

/**
 * The entity id is not set here. msgType is stored as its decimal string, so 3 is saved as "3".
 */
fun Message2.mapToGDO(accountUid: String?, gid: String?) = GroupChatMsg().also { f ->
    f.accountUid = accountUid
    f.gid = gid
    f.senderId = senderId
    f.senderDisplayName = senderDisplayName
    f.date = date
    f.text = text
    f.msgType = msgType.toString()
    f.fingerPrintOfProtocal = fingerPrintOfProtocal
    f.fingerPrintOfParent = fingerPrintOfParent
    f.userHeadUrl = headUrl
    f.sendState = sendState
	f.ex1 = ex1
	f.ex2 = ex2
}

fun Message2.mapToFDO(accountUid: String?, uid: String?) = ChatMsg().also { f ->
    f.accountUid = accountUid
    f.uid = uid
    f.senderId = senderId
    f.senderDisplayName = senderDisplayName
    f.date = date
    f.text = text
    f.msgType = msgType.toString()
    f.fingerPrintOfProtocal = fingerPrintOfProtocal
    f.userHeadUrl = headUrl
    f.sendState = sendState
}

/**
 * With append false the list is returned unchanged. With append true it is sorted by idStr as
 * numbers, highest first, so "3", "10", "7" become 10, 7, 3, where string order would give 7, 3,
 * 10. A non-numeric idStr throws NumberFormatException.
 */
fun List<Message2>.next(append: Boolean): List<Message2> = let { list ->
	if (!append) list
	else list.sortedWith { o1, o2 ->
		o2.idStr.toLong().compareTo(o1.idStr.toLong())
	}
}

fun List<GroupChatMsg>.mapGToDTOList() = map { it.mapGToDTO() }

fun List<ChatMsg>.mapFToDTOList() = map { it.mapFToDTO() }


/**
 * Encodes the always-top flag as "1" or null. mapToAlarmDTOList reads only "1" back as true, so
 * any other stored value counts as false.
 */
fun Boolean.toAlwaysTopString(): String? = this.let { i ->
    if (i) "1" else null
}

fun AlarmItem.mapToAlarmDO(accountUid: String?): AlarmsHistory = this.let { a ->
    AlarmsHistory(
        date = a.date,
        alarmType = a.alarmType.toString(),
        dataId = a.dataId,
        title = a.title,
        flagNum = a.flagNum,
        alarmContent = a.alarmContent,
        accountUid = accountUid,
        isAlwaysTop = a.alwaysTop.toAlwaysTopString(),
        userHeadUrl = a.userHeadUrl,
        extraString1 = a.extraString1
    )
}

fun List<AlarmsHistory>.mapToAlarmDTOList(): List<AlarmItem> = map { a2 ->
    AlarmItem().also { a1 ->
        a1.alarmType = StringUtils.toInt(a2.alarmType, 0)
        a1.dataId = a2.dataId
        a1.title = a2.title
        a1.alarmContent = a2.alarmContent
        a1.date = a2.date!!
        a1.flagNum = a2.flagNum
        a1.extraString1 = a2.extraString1
        a1.alwaysTop = a2.isAlwaysTop == "1"
        a1.userHeadUrl = a2.userHeadUrl
    }
}
