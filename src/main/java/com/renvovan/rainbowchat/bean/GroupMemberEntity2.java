/*
 * Group member entity extended with two protected strings and a private int position, each exposed
 * through plain getters and setters.
 */
package com.renvovan.rainbowchat.bean;

import com.renvovan.rainbowchat.http.logic.dto.GroupMemberEntity;

public class GroupMemberEntity2 extends GroupMemberEntity {
    protected String lastBit;
    protected String manage_mark;
    /**
     * A primitive int, so it reads 0 until set; callers cannot tell a real position 0 from one
     * that was never assigned.
     */
    private int atMsgPos;

    public int getAtMsgPos() {
        return atMsgPos;
    }

    public String getLastBit() {
        return lastBit;
    }

    public String getManage_mark() {
        return manage_mark;
    }

    public void setAtMsgPos(int atMsgPos) {
        this.atMsgPos = atMsgPos;
    }

    public void setLastBit(String lastBit) {
        this.lastBit = lastBit;
    }

    public void setManage_mark(String manage_mark) {
        this.manage_mark = manage_mark;
    }
}
