/*
 * Holds the data of a group "@" message: the original text, the group id and the members that were
 * mentioned. fromJSON builds it from a message's JSON text, mapping JSON keys to these field
 * names.
 */
package com.renvovan.rainbowchat.logic.chat_root.model;

import com.google.gson.Gson;
import com.renvovan.rainbowchat.bean.GroupMemberEntity2;

import java.io.Serializable;
import java.util.List;

public class ATMeta implements Serializable {
    /**
     * Gson matches JSON keys to these exact field names, so renaming a field stops that key from
     * being read.
     */
    private String origin_text; //原始消息
    private String gid; //群id
    private List<GroupMemberEntity2> select_obj; //被@的群成员

    public ATMeta(String origin_text, String gid, List<GroupMemberEntity2> select_obj) {
        this.origin_text = origin_text;
        this.gid = gid;
        this.select_obj = select_obj;
    }

    public String getGid() {
        return gid;
    }

    public String getOrigin_text() {
        return origin_text;
    }

    public List<GroupMemberEntity2> getSelect_obj() {
        return select_obj;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public void setOrigin_text(String origin_text) {
        this.origin_text = origin_text;
    }

    public void setSelect_obj(List<GroupMemberEntity2> select_obj) {
        this.select_obj = select_obj;
    }

    /**
     * Gson fills the fields directly by name without calling the constructor, because there is no
     * no-argument constructor. Keys missing from the JSON leave their fields null.
     */
    public static ATMeta fromJSON(String _json)
    {
        Gson gson = new Gson();
        return gson.fromJson(_json, ATMeta.class);
    }
}
