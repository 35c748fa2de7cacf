/*
 * Exposes the friend-request badge count as LiveData. The constructor registers an observer on the
 * ObservableCounter from ChatAppManager.getFriendRequestBadge, and each change it reports is
 * posted to unreadCountLiveData. clearUnreadCount resets that counter, and reloadUnreadCount reads
 * the counter again and posts the result, so the UI gets a value even without a notification.
 * onCleared removes the observer, so the counter stops calling into a cleared model. When the
 * manager or counter is null, reads give 0.
 */
package com.renvovan.rainbowchat.logic.contact.viewmodel;

import app.AppContext;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.alarm.ObservableCounter;
import app.util.AppLog;

import com.renvovan.rainbowchat.ChatAppManager;

import java.util.Observable;
import java.util.Observer;

/**
 * 好友请求数量 ViewModel。
 */
public class FriendsReqViewModel extends ViewModel {

    private final static String TAG = FriendsReqViewModel.class.getSimpleName();

    /** 好友请求数量数据载体 */
    private MutableLiveData<Integer> unreadCountLiveData = null;
    /** 好友请求数量变化数据监听器 */
    private Observer unreadCountObserver = null;

    /** 构造方法 */
    public FriendsReqViewModel() {
        initLiveData();
    }

    /** 初始化方法 */
    private void initLiveData() {
        AppLog.logInfo(TAG, "@@@@5【FriendsReqModel】initLiveData被调用了！");

        // 好友请求数量数据载体
        if (unreadCountLiveData == null) {
            unreadCountLiveData = new MutableLiveData<Integer>();
        }

        // 好友请求数量变化数据监听器
        if (unreadCountObserver == null) {
            // If the manager or counter is unavailable at this point, the observer is created but
            // never registered. For the life of this model, only explicit reloads then update the
            // LiveData.
            unreadCountObserver = this::onUnreadCountChanged;
            ChatAppManager app = AppContext.getChatAppManager();
            if (app != null) {
                ObservableCounter c = app.getFriendRequestBadge();
                if (c != null) {
                    c.addObserver(this.unreadCountObserver);
                    AppLog.logInfo(TAG, "@@@@5【FriendsReqModel】initLiveData中.addUnreadChangedObserver(this.unreadCountChangedObserver)！");
                }
            }
        }
    }


    /**
     * 数据监听器回调。
     *
     * @param o 被观察对象
     * @param arg 变化后的未读数量，为null时按0处理
     */
    private void onUnreadCountChanged(Observable o, Object arg) {
        int unreadCount = arg != null ? (int)arg : 0;
        AppLog.logInfo(TAG, "@@@@5【FriendsReqModel】好友请求数有变动（unreadCount=" + unreadCount + "），马上通过postValue通知ui！");
        // postValue is used because the counter may notify from any thread; LiveData delivers the
        // value on the main thread.
        unreadCountLiveData.postValue(unreadCount);
    }

    public void clearUnreadCount() {
        AppLog.logInfo(TAG, "@@@@【FriendsReqViewModel】clearUnreadCountData正在被调用。。。。");
        ChatAppManager chatAppManager = AppContext.getChatAppManager();
        if (chatAppManager != null) {
            ObservableCounter unreadCounter = chatAppManager.getFriendRequestBadge();
            if (unreadCounter != null) {
                // The reload that follows posts whatever the counter now holds, so the badge
                // updates even if the reset notifies no observer.
                unreadCounter.reset(false);
            }
        }
        reloadUnreadCount();
    }

    /**
     * Returns 0 when the manager or counter is missing, so callers always get a number.
     */
    public int getUnreadCount() {
        int unreads = 0;
        ChatAppManager chatAppManager = AppContext.getChatAppManager();
        if (chatAppManager != null) {
            ObservableCounter unreadCounter = chatAppManager.getFriendRequestBadge();
            if (unreadCounter != null) {
                unreads = unreadCounter.getCount();
            }
        }
        return unreads;
    }

    /**
     * @return 好友请求数量数据载体
     */
    public MutableLiveData<Integer> getUnreadCountLiveData() {
        return unreadCountLiveData;
    }

    /** 未读数数据加载 */
    public void reloadUnreadCount() {
        AppLog.logInfo(TAG, "@@@@【FriendsReqViewModel】reloadUnreadCountData正在被调用。。。。");
        final int unreadCount = getUnreadCount();
        if (unreadCountLiveData != null) {
            unreadCountLiveData.postValue(unreadCount);
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        AppLog.logInfo(TAG, "@@@@5【FriendsReqModel】onCleared被调用了！");

        // 移除数据监听器
        if (unreadCountObserver != null) {
            ChatAppManager app = AppContext.getChatAppManager();
            if (app != null) {
                ObservableCounter c = app.getFriendRequestBadge();
                if (c != null) {
                    c.removeObserver(unreadCountObserver);
                }
            }
        }
    }
}
