/*
 * Group record that extends the invited-group response type with five extra string fields,
 * including a head image address, the avatar file name and several status marks. The fields are
 * protected, so subclasses can read them directly. The getters and setters only read and write
 * them.
 */
package com.renvovan.rainbowchat.bean;

import com.renvovan.rainbowchat.im.dto.CMDBody4MyselfBeInvitedGroupResponse;

public class GroupEntity2 extends CMDBody4MyselfBeInvitedGroupResponse {
    protected String headUrl;

    protected String forbid_status;
    protected String group_avatar_file_name;
    protected String manage_mark;
    /**
     * Online is held as a String rather than a flag, so callers must do any comparison or parsing
     * themselves.
     */
    protected String online;

    public String getForbid_status() {
        return forbid_status;
    }

    public String getGroup_avatar_file_name() {
        return group_avatar_file_name;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public String getManage_mark() {
        return manage_mark;
    }

    public String getOnline() {
        return online;
    }

    public void setForbid_status(String forbid_status) {
        this.forbid_status = forbid_status;
    }

    public void setGroup_avatar_file_name(String group_avatar_file_name) {
        this.group_avatar_file_name = group_avatar_file_name;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public void setManage_mark(String manage_mark) {
        this.manage_mark = manage_mark;
    }

    public void setOnline(String online) {
        this.online = online;
    }
}
