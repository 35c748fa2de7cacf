/*
 * Responds to an observed group update. It refreshes the message list, re-enables the send button
 * and empties the input box, then clears this group's cleaner data.
 */
package com.renvovan.rainbowchat.logic.chat_group;

import cleanup.AppDataCleaner;

import com.selsatec.android.ObserverAdapter;

import app.util.PreferenceStore;

import java.util.Observable;

class GroupUpdateObserver extends ObserverAdapter
{
    final GroupChattingActivity activity;
    GroupUpdateObserver(GroupChattingActivity activity){
        this.activity = activity;
    }

    @Override
    public void updateInMain(Observable observable, Object data)
    {
        activity.chatAdapter.notifyDataSetChanged();
        activity.sendBtn.setEnabled(true);
        activity.txtMsg.setText("");

        // The flag is saved only when the message had a mention that was aimed at everyone; the
        // group id is stored as both key and value.
        if(activity.hasAtMention && activity.atEveryone){
            PreferenceStore.putStringPref(activity, activity.groupId, activity.groupId);
        }
        AppDataCleaner.getInstance().forGroup(activity.groupId).clear();
    }
}
