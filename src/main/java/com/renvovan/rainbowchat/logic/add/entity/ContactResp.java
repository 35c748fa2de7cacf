/*
 * Pairs a letter string with the list of group members filed under it; both are plain fields that
 * start as null and are filled through setters.
 */
package com.renvovan.rainbowchat.logic.add.entity;

import com.renvovan.rainbowchat.http.logic.dto.GroupMemberEntity;

import java.util.List;

public class ContactResp {

    private String letter;
    private List<GroupMemberEntity> list;

    public String getLetter() {
        return letter;
    }

    public List<GroupMemberEntity> getList() {
        return list;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public void setList(List<GroupMemberEntity> list) {
        this.list = list;
    }
}
