/*
 * Holds the jump parameters used when a user taps the quoted part of a reply: a sender snapshot
 * and a receiver snapshot, both CMessage, plus the group gid for group chats. fromJSON rebuilds
 * the object from a JSON string with Gson.
 */
package com.renvovan.rainbowchat.logic.chat_root.model;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 消息回复功能中用于当用户点击被回复的消息体部分时的跳转参数meta信息.
 * <p>本类中保存发送者、接收者两份快照数据，以处理到当前场景下的显示、跳转等逻辑。</p>
 */
public class ReplyMeta implements Serializable {
    /** 发送者的快照 **/
    private CMessage from;
    /** 接收者的快照 */
    private CMessage to;
    /** 当为群聊时，此gid代表群的gid */
    private String gid;

    public ReplyMeta(CMessage from, CMessage to, String gid) {
        this.from = from;
        this.to = to;
        this.gid = gid;
    }

    public static ReplyMeta fromJSON(String quoteMeta) {
        ReplyMeta meta = null;
        try {
            Gson g = new Gson();
            // Gson fills the fields by reflection from matching JSON keys, so the constructor is
            // not used here.
            meta = g.fromJson(quoteMeta, ReplyMeta.class);
        } catch (Exception e) {
        }
        // Any parse exception is swallowed, so a malformed string gives null and callers must
        // check for it.
        return meta;
    }

    public CMessage getFrom() {
        return from;
    }

    public String getGid() {
        return gid;
    }

    public CMessage getTo() {
        return to;
    }

    public void setFrom(CMessage from) {
        this.from = from;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public void setTo(CMessage to) {
        this.to = to;
    }
}
