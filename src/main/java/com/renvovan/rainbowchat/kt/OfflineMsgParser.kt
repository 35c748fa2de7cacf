/*
 * Turns a JSON array of string arrays into message DTOs, one DTO per inner array, reading each
 * field by its fixed position and filling the conversation fields from the arguments. A null
 * groupId marks a one-to-one chat; any other value marks a group chat.
 */
package com.renvovan.rainbowchat.kt

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.renvovan.rainbowchat.bean.OfflineMsgDTO2

object OfflineMsgParser {

    private class OfflineMsgListType : TypeToken<ArrayList<ArrayList<String>>>()

    fun parseOfflineMsgs(
        json: String,
        groupId: String?,
        friendUid: String?,
        userId: String
    ): List<OfflineMsgDTO2> {
        val listRet = Gson().fromJson<ArrayList<ArrayList<String>>>(json, OfflineMsgListType().type)!!
        val result = ArrayList<OfflineMsgDTO2>(listRet.size)
        /**
         * Each inner array needs at least ten entries and a number at index 4, or this loop
         * throws.
         */
        for (real in listRet) {
            val dto = OfflineMsgDTO2()
            dto.h = real[0]
            dto.history_time2 = real[1]
            dto.msg_content = real[2]
            dto.msg_content2 = real[3]
            dto.msg_type = real[4].toInt()
            dto.nickName = real[5]
            dto.user_uid = real[6]
            dto.parent_fp = real[7]
            dto.st = real[8]
            dto.wid = real[9]
            dto.friend_user_uid = friendUid ?: userId
            dto.group_id = groupId ?: ""
            dto.group_name = friendUid ?: ""
            dto.chat_type = if (groupId == null) "0" else "2"
            result.add(dto)
        }
        return result
    }
}
