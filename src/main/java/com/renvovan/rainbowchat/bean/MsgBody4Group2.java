/*
 * Group message body adding sender-related strings (userId, s, st, sm, h, q, wid) to
 * MsgBody4Group. It offers two builders, where the system-message builder delegates to the
 * chat-message builder, and a JSON parser that returns null instead of throwing on malformed
 * input.
 */
package com.renvovan.rainbowchat.bean;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.renvovan.rainbowchat.im.dto.MsgBody4Group;
import com.renvovan.rainbowchat.im.dto.MsgType;

public class MsgBody4Group2 extends MsgBody4Group {
    /**
     * userId
     */
    private String userId;
    private String s;
    private String st;
    private String sm;

    private String h;
    private String q;

    private String wid;

    /**
     * Sets the inherited fields plus h; userId, s, st, sm, q and wid stay null.
     */
    public static MsgBody4Group2 constructGroupChatMsgBody(int ty, String f, String nickName, String t, String m, String parentFp, String h) {
        MsgBody4Group2 mbr = new MsgBody4Group2();
        mbr.setF(f);
        mbr.setNickName(nickName);
        mbr.setT(t);
        mbr.setM(m);
        mbr.setTy(ty);
        mbr.setParentFp(parentFp);
        mbr.setH(h);
        return mbr;
    }

    /**
     * Builds a system-info message: the sender is fixed to "0", the nickname to "", and parentFp
     * and h to null, so only the receiver and content come from the caller.
     */
    public static MsgBody4Group2 constructGroupSystenMsgBody(String t, String m) {
        int ty = MsgType.TYPE_SYSTEM_INFO;
        MsgBody4Group2 mbr = MsgBody4Group2.constructGroupChatMsgBody(ty, "0", "", t, m, null, null);
        return mbr;
    }

    public static MsgBody4Group2 parseFromSender(String msg) {
        // A new Gson instance is created on every call; no instance is shared between calls.
        Gson gson = new Gson();
        MsgBody4Group2 bean = null;
        try {
            // Gson returns null for null or empty input, and JSON keys with no matching field are
            // ignored, so missing fields simply stay at their defaults.
            bean = gson.fromJson(msg, MsgBody4Group2.class);
        } catch (JsonSyntaxException e) {

        }
        return bean;
    }

    public String getH() {
        return h;
    }

    public String getQ() {
        return q;
    }

    public String getS() {
        return s;
    }

    public String getSm() {
        return sm;
    }

    public String getSt() {
        return st;
    }

    public String getUserId() {
        return userId;
    }

    public String getWid() {
        return wid;
    }

    public void setH(String h) {
        this.h = h;
    }

    public void setQ(String q) {
        this.q = q;
    }

    public void setS(String s) {
        this.s = s;
    }

    public void setSm(String sm) {
        this.sm = sm;
    }

    public void setSt(String st) {
        this.st = st;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setWid(String wid) {
        this.wid = wid;
    }
}
