/*
 * Chat message extending Message with a display index for timestamps, a head image address, two
 * spare strings and a string id. Its constructors delegate to Message.
 */
package com.renvovan.rainbowchat.bean;

import com.renvovan.rainbowchat.logic.chat_root.model.Message;

public class Message2 extends Message {
    /**-1 不展示时间  其他下标都展示时间**/
    private int showIndex = -1;
    private String headUrl; //用户头像地址
    private String ex1, ex2; //自用
    private String idStr;

    /**
     * The no-argument form leaves showIndex at -1, so no time is shown for this message until
     * setShowIndex assigns another value.
     */
    public Message2() {
    }

    public String getEx1() {
        return ex1;
    }

    public String getEx2() {
        return ex2;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public String getIdStr() {
        return idStr;
    }

    public int getShowIndex() {
        return showIndex;
    }

    public void setEx1(String ex1) {
        this.ex1 = ex1;
    }

    public void setEx2(String ex2) {
        this.ex2 = ex2;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public void setIdStr(String idStr) {
        this.idStr = idStr;
    }

    public void setShowIndex(int showIndex) {
        this.showIndex = showIndex;
    }

    /**
     * This passes every argument straight to the matching Message constructor; the new fields keep
     * their defaults (showIndex -1, the strings null).
     */
    public Message2(String fromUserId, String toUserId, long timestampSend, String content, int contentType, int sendStatus) {
        super(fromUserId, toUserId, timestampSend, content, contentType, sendStatus);
    }

    /**
     * This omits sendStatus and leaves it to whatever the five-argument Message constructor
     * assigns.
     */
    public Message2(String fromUserId, String toUserId, long timestampSend, String content, int contentType) {
        super(fromUserId, toUserId, timestampSend, content, contentType);
    }
}
