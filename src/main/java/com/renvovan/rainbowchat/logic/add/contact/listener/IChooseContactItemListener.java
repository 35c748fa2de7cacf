/*
 * Callbacks for a member row: onConfirm receives the tapped ContactBean, and onHeadImg receives
 * the member whose avatar was tapped.
 */
package com.renvovan.rainbowchat.logic.add.contact.listener;

import com.renvovan.rainbowchat.http.logic.dto.GroupMemberEntity;
import com.renvovan.rainbowchat.logic.add.entity.ContactBean;

public interface IChooseContactItemListener {

    void onConfirm(ContactBean bean);
    void onHeadImg(GroupMemberEntity temp);
}
