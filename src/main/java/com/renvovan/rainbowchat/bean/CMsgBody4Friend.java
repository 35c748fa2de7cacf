/*
 * Friend chat message body that adds five extra string fields (app, h, n, q, ued) to
 * MsgBody4Friend, with plain getters and setters. The static factory fills only the inherited
 * sender, receiver, content and type fields. Callers set any of the extra fields afterwards.
 */
package com.renvovan.rainbowchat.bean;

import com.renvovan.rainbowchat.im.dto.MsgBody4Friend;

public class CMsgBody4Friend extends MsgBody4Friend {
    private String app;

    private String h;
    private String n;
    private String q;
    private String ued;

    /**
     * 构造好友聊天消息体对象。
     *
     * @param f 消息发送者id
     * @param t 消息接收者id
     * @param m 消息内容
     * @param ty 消息类型
     * @return CMsgBody4Friend对象
     */
    public static CMsgBody4Friend constructFriendChatMsgBody(String f, String t, String m, int ty)
    {
        // The extra fields stay null here; a caller needing app, h, n, q or ued must call their
        // setters on the returned object.
        CMsgBody4Friend mbr = new CMsgBody4Friend();
        mbr.setF(f);
        mbr.setT(t);
        mbr.setM(m);
        mbr.setTy(ty);

        return mbr;
    }

    public String getApp() {
        return app;
    }

    public String getH() {
        return h;
    }

    public String getN() {
        return n;
    }

    public String getQ() {
        return q;
    }

    public String getUed() {
        return ued;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public void setH(String h) {
        this.h = h;
    }

    public void setN(String n) {
        this.n = n;
    }

    public void setQ(String q) {
        this.q = q;
    }

    public void setUed(String ued) {
        this.ued = ued;
    }
}
