/*
 * Offline message DTO adding three strings, h, st and wid, the same names that MsgBody4Group2
 * carries, with plain getters and setters.
 */
package com.renvovan.rainbowchat.bean;

import com.renvovan.rainbowchat.http.logic.dto.OfflineMsgDTO;

public class OfflineMsgDTO2 extends OfflineMsgDTO {
    private String h;
    private String st;
    private String wid;

    public OfflineMsgDTO2() {
    }

    public String getH() {
        return h;
    }

    public String getSt() {
        return st;
    }

    public String getWid() {
        return wid;
    }

    public void setH(String h) {
        this.h = h;
    }

    public void setSt(String st) {
        this.st = st;
    }

    public void setWid(String wid) {
        this.wid = wid;
    }
}
