/*
 * Holder for one top-message entry: it is identified by topId and points at a message through its
 * fingerprint msgFp and content. The sender's nickname and avatar file name are optional and are
 * filled in with setters after construction.
 */
package com.renvovan.rainbowchat.bean;

public class TopMsgBean {
    private String sendNickName; //发送显示的昵称或者备注
    private String msgFp; //消息指纹
    private String msgContent;
    private String topId;
    private String sendUserAvatarFileName; //发送人的头像

    /**
     * The argument order is content, fingerprint, then id; sendNickName and sendUserAvatarFileName
     * start null until their setters run.
     */
    public TopMsgBean(String msgContent, String msgFp, String topId) {
        this.msgContent = msgContent;
        this.msgFp = msgFp;
        this.topId = topId;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public String getMsgFp() {
        return msgFp;
    }

    public String getSendNickName() {
        return sendNickName;
    }

    public String getSendUserAvatarFileName() {
        return sendUserAvatarFileName;
    }

    public String getTopId() {
        return topId;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public void setMsgFp(String msgFp) {
        this.msgFp = msgFp;
    }

    public void setSendNickName(String sendNickName) {
        this.sendNickName = sendNickName;
    }

    public void setSendUserAvatarFileName(String sendUserAvatarFileName) {
        this.sendUserAvatarFileName = sendUserAvatarFileName;
    }

    public void setTopId(String topId) {
        this.topId = topId;
    }
}
