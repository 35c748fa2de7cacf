/*
 * Callback that receives one chosen GroupMemberEntity through onConfirm.
 */
package com.renvovan.rainbowchat.logic.add.contact.listener;

import com.renvovan.rainbowchat.http.logic.dto.GroupMemberEntity;

public interface IChooseContactListener {

    void onConfirm(GroupMemberEntity temp);
}
