/*
 * Item in a group red-packet notice list, with an amount, an id, a nickname and a delete flag.
 */
package com.renvovan.rainbowchat.bean;

public class GroupRedPakNoticeItem {
    /**
     * Amount and id are boxed Integers, so they are null when absent, and unboxing them without a
     * check throws. Delete, by contrast, defaults to false.
     */
    private Integer amount;
    private Integer id;
    private String nickname;
    private boolean delete = false;

    public Integer getAmount() {
        return amount;
    }

    public Integer getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public boolean isDelete() {
        return delete;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
