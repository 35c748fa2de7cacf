/*
 * Applies parsed group info to the group chat activity. It runs on the main thread, posted there
 * by GroupInfoParseTask. It stores the entity, passes it to the chat adapter, refreshes the title
 * and sets the mute state. The group owner, or a member whose manage mark is "1", counts as a
 * manager.
 */
package com.renvovan.rainbowchat.logic.chat_group;

import app.alarm.GroupListManager;

class GroupInfoApplyTask implements Runnable{
    final GroupInfoParseTask parseTask;
    GroupInfoApplyTask(GroupInfoParseTask parseTask)
    {
        this.parseTask = parseTask;
    }

    @Override
    public void run()
    {
        // Reads slot 0 of the array that the parse task filled. The parse task posts this task
        // only when that slot is non-null.
        parseTask.loadTask.activity.groupEntity = parseTask.entitys[0];

        String manage_mark = parseTask.loadTask.activity.groupEntity.getManage_mark();
        if(parseTask.loadTask.activity.chatAdapter != null)
        {
            parseTask.loadTask.activity.chatAdapter.setGroupInfo(parseTask.loadTask.activity.groupEntity);
            // Only a manager may open member profiles from the chat list.
            parseTask.loadTask.activity.chatAdapter.setCanQueryPersonInfo(parseTask.loadTask.activity.groupEntity != null &&
                    ("1".equals(manage_mark) || GroupListManager.isGroupOwner(parseTask.loadTask.activity.groupId)));
        }

        parseTask.loadTask.activity.showNormalTitle();

        // 群主或管理员不受禁言限制
        parseTask.loadTask.activity.isGroupManager = GroupListManager.isGroupOwner(parseTask.loadTask.activity.groupId) || "1".equals(manage_mark);
        // A manager is always unmuted. For anyone else, a null forbid status leaves the current
        // mute state as it is, and any value other than "1" unmutes.
        if(parseTask.loadTask.activity.isGroupManager){
            parseTask.loadTask.activity.setForbidden(false);
        }
        else if(parseTask.entitys[0].getForbid_status() != null)
            parseTask.loadTask.activity.setForbidden("1".equals(parseTask.entitys[0].getForbid_status()));
    }
}
