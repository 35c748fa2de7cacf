/*
 * Wraps either a roster entry or a group for a selectable list, with an int type and a selection
 * flag. Callers decide which of the two entities is set, and both start null.
 */
package com.renvovan.rainbowchat.logic.add.entity;

import com.renvovan.rainbowchat.http.logic.dto.GroupEntity;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;

public class TransmitFriendGroupBean {

    private RosterElementEntity friendBean;
    private GroupEntity groupBean;
    private int type;
    private boolean isSelect;

    /**
     * Starts every item unselected; this also matches the field's default value.
     */
    public TransmitFriendGroupBean() {
        this.isSelect = false;
    }

    public RosterElementEntity getFriendBean() {
        return friendBean;
    }

    public GroupEntity getGroupBean() {
        return groupBean;
    }

    public int getType() {
        return type;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setFriendBean(RosterElementEntity friendBean) {
        this.friendBean = friendBean;
    }

    public void setGroupBean(GroupEntity groupBean) {
        this.groupBean = groupBean;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public void setType(int type) {
        this.type = type;
    }
}
