/*
 * Runnable that turns a roster list into ContactItem rows with ContactItem.buildContactList and
 * posts them to the owning FriendsViewModel's contactsLiveData. It then logs the milliseconds
 * elapsed since startTime, which loadContactsInBackground took before reading the roster.
 */
package com.renvovan.rainbowchat.logic.contact.viewmodel;

import app.util.AppLog;

import listitem.ContactItem;

import java.util.List;

/**
 * 加载联系人列表线程任务。
 */
class ReloadContactsTask implements Runnable {

    final FriendsViewModel viewModel;
    final List contacts;
    final long startTime;

    ReloadContactsTask(FriendsViewModel viewModel, List contacts, long startTime) {
        this.viewModel = viewModel;
        this.contacts = contacts;
        this.startTime = startTime;
    }


    @Override
    public void run() {
        if (viewModel.contactsLiveData != null) {
            List<ContactItem> contactsList = ContactItem.buildContactList(contacts);
            viewModel.contactsLiveData.postValue(contactsList);
            AppLog.logInfo(FriendsViewModel.TAG, "@@@@【FriendsViewModel】reloadContact完成，耗时：" + (System.currentTimeMillis() - startTime) + "ms");
        }
    }
}
