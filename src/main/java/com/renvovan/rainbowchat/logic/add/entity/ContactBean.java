/*
 * Holds one row of a contact list: an int type and position, plus either a group member with an
 * int status or a plain text content. A StringItem can also be attached, but only through its
 * setter.
 */
package com.renvovan.rainbowchat.logic.add.entity;

import com.renvovan.rainbowchat.http.logic.dto.GroupMemberEntity;

public class ContactBean {

    private int type;
    private int position;
    private GroupMemberEntity item;
    private int status;
    private String content;
    /**
     * Neither constructor fills this field, so it stays null until setStringItem is called.
     */
    private StringItem stringItem;

    public ContactBean() {
    }

    /**
     * Builds a member row; content and stringItem stay null.
     */
    public ContactBean(int type, int position, GroupMemberEntity item, int status) {
        this.type = type;
        this.position = position;
        this.item = item;
        this.status = status;
    }

    /**
     * Builds a text row; item and stringItem stay null, and status stays 0.
     */
    public ContactBean(int type, int position, String content) {
        this.type = type;
        this.position = position;
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public GroupMemberEntity getItem() {
        return item;
    }

    public int getPosition() {
        return position;
    }

    public int getStatus() {
        return status;
    }

    public StringItem getStringItem() {
        return stringItem;
    }

    public int getType() {
        return type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setItem(GroupMemberEntity item) {
        this.item = item;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStringItem(StringItem stringItem) {
        this.stringItem = stringItem;
    }

    public void setType(int type) {
        this.type = type;
    }
}
