/*
 * Keeps the friend list as LiveData and forwards change events to the UI. The constructor
 * subscribes to two sources. Online and offline events post their status strings to
 * liveStatusLiveData. Roster add events trigger reloadFriendsData, and every other roster change
 * is posted to liveStatusLiveData. A reload reads the roster on a background thread and hands it
 * to ReloadContactsTask, which builds the ContactItem list and posts it to contactsLiveData.
 * onCleared unsubscribes both observers.
 */
package com.renvovan.rainbowchat.logic.contact.viewmodel;

import app.AppContext;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.alarm.RosterProvider;
import app.chat3.UserStatusHandler;
import app.util.AppLog;

import com.selsatec.android.ArrayListObservable;
import com.renvovan.rainbowchat.bean.RosterElementEntity2;
import com.renvovan.rainbowchat.ChatAppManager;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;

import listitem.ContactItem;

import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicInteger;

import executor.BackgroundExecutor;

/**
 * 好友列表 ViewModel。
 */
public class FriendsViewModel extends ViewModel {

    static final String TAG = FriendsViewModel.class.getSimpleName();

    /**
     * reloadFriendsData raises this counter before it queues a load, and loadContactsInBackground
     * lowers it as soon as it starts. A reload call is therefore ignored only while an earlier
     * load is queued but not yet running. For example, two quick calls take it from 0 to 1 and the
     * second returns early; once the background step has brought it back to 0, a new call queues
     * another load.
     */
    private final AtomicInteger loadingCount = new AtomicInteger(0);

    /** 联系人列表数据载体 */
    MutableLiveData<List<ContactItem>> contactsLiveData = null;
    /** 在线状态数据载体 */
    private MutableLiveData<Object> liveStatusLiveData = null;
    /** 在线状态变化数据监听器 */
    private Observer liveStatusObserver = null;
    /** 花名册数据更新监听器 */
    private Observer rosterObserver = null;

    /** 构造方法 */
    public FriendsViewModel() {
        initLiveData();
    }

    /** 初始化方法 */
    private void initLiveData() {
        AppLog.logInfo(TAG, "@@@@【FriendsViewModel】initLiveData被调用了！");

        // 联系人列表数据载体
        if (contactsLiveData == null) {
            contactsLiveData = new MutableLiveData<>();
        }

        // 在线状态数据载体
        if (liveStatusLiveData == null) {
            liveStatusLiveData = new MutableLiveData<>();
        }

        // 在线状态变化数据监听器
        if (liveStatusObserver == null) {
            liveStatusObserver = new UserStatusHandler() {
                @Override
                protected void onOnline(String user_uid, String user_status) {
                    // 上线
                    AppLog.logInfo(TAG, "@@@@【FriendsViewModel】" + user_uid + "上线了->，马上通过postValue通知ui！");
                    liveStatusLiveData.postValue(user_status);
                }

                @Override
                protected void onOffline(String user_uid, String user_status) {
                    // 下线
                    AppLog.logInfo(TAG, "@@@@【FriendsViewModel】" + user_uid + "下线了<-，马上通过postValue通知ui！");
                    liveStatusLiveData.postValue(user_status);
                }
            };
            RosterElementEntity.addLiveStatusChangeObs(liveStatusObserver);
            AppLog.logInfo(TAG, "@@@@【FriendsViewModel】initLiveData中.setLiveStatusChangeObs(this.friendsLiveStatusChangeObs)！");
        }


        // 花名册数据更新监听器
        if (rosterObserver == null) {
            rosterObserver = this::onRosterChanged;

            // 给联系人数据添加全局数据变化监听器
            ChatAppManager app = AppContext.getChatAppManager();
            if (app != null) {
                RosterProvider rp = app.getFriendsListProvider();
                if (rp != null) {
                    // The roster is fetched with the same null and false arguments as the later
                    // calls that read the list and remove this observer.
                    rp.getRoster(null, false).addDataObserver(rosterObserver);
                }
            }

            AppLog.logInfo(TAG, "@@@@【FriendsViewModel】initLiveData中..getRosterData().addObserver(this.listDatasObserver)！");
        }
    }

    /**
     * 数据监听器回调。
     *
     * @param o 被观察对象
     * @param arg 数据变动信息
     */
    private void onRosterChanged(Observable o, Object arg) {
        ArrayListObservable.UpdateDataToObserver e = null;
        // A null arg skips the cast, and null is posted to liveStatusLiveData. A non-null arg must
        // be an UpdateDataToObserver, or the cast throws ClassCastException.
        if (arg != null) {
            e = (ArrayListObservable.UpdateDataToObserver) arg;
            // Only adds rebuild the whole contact list. Other update types leave contactsLiveData
            // unchanged and only notify through liveStatusLiveData.
            if (e.getUpdateType() == ArrayListObservable.UpdateTypeToObserver.add) {
                AppLog.logInfo(TAG, "@@@@【FriendsViewModel】全局数据模型中已add了一条数据，马上reloadFriendsData(..)！");
                this.reloadFriendsData();
                return;
            }
        }
        AppLog.logInfo(TAG, "@@@@【FriendsViewModel】全局数据模型中数据已发生改动，马上通过postValue通知ui层！");
        liveStatusLiveData.postValue(e);
    }

    /**
     * 联系人数据加载。
     */
    private void loadContactsInBackground() {

        // 非UI线程
        long startTime = System.currentTimeMillis();
        loadingCount.decrementAndGet();
        ChatAppManager app = AppContext.getChatAppManager();
        if (app != null) {
            RosterProvider rp = app.getFriendsListProvider();
            if (rp != null) {
                // The roster list is read here on the background thread and passed to the task
                // unchanged. If the manager or provider is null, nothing is posted.
                List<RosterElementEntity2> rosterList = rp.getRoster(null, false).getDataList();
                BackgroundExecutor.submit(new ReloadContactsTask(this, rosterList, startTime));
            }
        }
    }

    /** @return 在线状态数据载体 */
    public MutableLiveData<Object> getLiveStatusLiveData() {
        return liveStatusLiveData;
    }

    /** @return 联系人列表数据载体 */
    public MutableLiveData<List<ContactItem>> getContactsLiveData() {
        return contactsLiveData;
    }

    public void reloadFriendsData() {
        AppLog.logInfo(TAG, "@@@@【FriendsViewModel】reloadFriendsData正在被调用。。。。");
        if (loadingCount.get() > 0) {
            return;
        }
        loadingCount.incrementAndGet();
        // Each reload uses two background steps: this execute call for the roster read, then
        // BackgroundExecutor.submit for building the list.
        BackgroundExecutor.execute(this::loadContactsInBackground);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        AppLog.logInfo(TAG, "@@@@【FriendsViewModel】onCleared被调用了！");

        // 移除数据监听器
        if (liveStatusObserver != null) {
            RosterElementEntity.removeLiveStatusChangeObs(liveStatusObserver);
        }
        // The removal repeats the lookups made in initLiveData and is skipped if the manager,
        // provider or roster is null at this point.
        if (rosterObserver != null) {
            ChatAppManager app = AppContext.getChatAppManager();
            if (app != null) {
                RosterProvider rp = app.getFriendsListProvider();
                if (rp != null) {
                    ArrayListObservable<RosterElementEntity2> e = rp.getRoster(null, false);
                    if (e != null) {
                        e.removeDataObserver(rosterObserver);
                    }
                }
            }
        }
    }
}
