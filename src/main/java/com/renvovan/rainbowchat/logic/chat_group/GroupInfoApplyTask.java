package com.renvovan.rainbowchat.logic.chat_group;

import app.alarm.GroupListManager;

/**
 * Runs only after GroupInfoParseTask has put a non-null entity in entitys[0].
 */
class GroupInfoApplyTask implements Runnable{
    final GroupInfoParseTask parseTask;
    GroupInfoApplyTask(GroupInfoParseTask parseTask)
    {
        this.parseTask = parseTask;
    }

    @Override
    public void run()
    {
        parseTask.loadTask.activity.groupInfo = parseTask.entitys[0];

        String manage_mark = parseTask.loadTask.activity.groupInfo.getManage_mark();
        if(parseTask.loadTask.activity.chattingAdapter != null)
        {
            parseTask.loadTask.activity.chattingAdapter.setGroupInfo(parseTask.loadTask.activity.groupInfo);
            // Admin mode needs manage_mark "1" or group ownership.
            parseTask.loadTask.activity.chattingAdapter.setAdminMode(parseTask.loadTask.activity.groupInfo != null &&
                    ("1".equals(manage_mark) || GroupListManager.isGroupOwner(parseTask.loadTask.activity.groupId)));
        }

        parseTask.loadTask.activity.refreshGroupViews();

        // 群主或管理员不受禁言限制
        parseTask.loadTask.activity.canManage = GroupListManager.isGroupOwner(parseTask.loadTask.activity.groupId) || "1".equals(manage_mark);
        // Owners and managers are never muted. For others, a null forbid_status leaves the input
        // state as it is; only "1" forbids input.
        if(parseTask.loadTask.activity.canManage){
            parseTask.loadTask.activity.setInputForbidden(false);
        }
        else if(parseTask.entitys[0].getForbid_status() != null)
            parseTask.loadTask.activity.setInputForbidden("1".equals(parseTask.entitys[0].getForbid_status()));
    }
}
