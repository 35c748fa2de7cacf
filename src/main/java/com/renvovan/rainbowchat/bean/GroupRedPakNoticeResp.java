/*
 * Response wrapper pairing a list of notice items with a list of group ids.
 */
package com.renvovan.rainbowchat.bean;

import java.util.List;

public class GroupRedPakNoticeResp {
    private List<GroupRedPakNoticeItem> list; //喊话数据
    private List<java.lang.String> gids; //群id列表

    public List<String> getGids() {
        return gids;
    }

    public List<GroupRedPakNoticeItem> getList() {
        return list;
    }

    public void setGids(List<String> gids) {
        this.gids = gids;
    }

    public void setList(List<GroupRedPakNoticeItem> list) {
        this.list = list;
    }

    /**
     * Each list is printed via its own toString, so a list that was never set shows as "null"
     * rather than "[]".
     */
    @Override
    public String toString() {
        return "GroupRedPakNoticeResp{" +
                "list=" + list +
                ", gids=" + gids +
                '}';
    }
}
