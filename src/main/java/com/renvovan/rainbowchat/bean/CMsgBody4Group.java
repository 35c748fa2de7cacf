/*
 * Group chat message body that adds six string fields (app, g, h, n, q, ued) to MsgBody4Group,
 * with plain getters and setters. It also offers a static factory for the inherited fields.
 */
package com.renvovan.rainbowchat.bean;

import com.renvovan.rainbowchat.im.dto.MsgBody4Group;

public class CMsgBody4Group extends MsgBody4Group {
    private String app;
    private String g;
    private String h;
    private String n;
    private String q;
    private String ued;

    /**
     * The argument order differs from the friend factory: type comes first, followed by sender,
     * nickname, receiver, content and parentFp. All six extra fields are left null on the returned
     * object.
     */
    public static CMsgBody4Group constructGroupChatMsgBody(int ty, String f, String nickName, String t, String m, String parentFp)
    {
        CMsgBody4Group mbr = new CMsgBody4Group();
        mbr.setF(f);
        mbr.setNickName(nickName);
        mbr.setT(t);
        mbr.setM(m);
        mbr.setTy(ty);
        mbr.setParentFp(parentFp);
        return mbr;
    }

    public String getApp() {
        return app;
    }

    public String getG() {
        return g;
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

    public void setG(String g) {
        this.g = g;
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
