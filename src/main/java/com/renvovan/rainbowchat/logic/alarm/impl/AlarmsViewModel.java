package com.renvovan.rainbowchat.logic.alarm.impl;

import app.AppContext;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.selsatec.android.ArrayListObservable;
import com.renvovan.rainbowchat.ChatAppManager;

import app.util.AppLog;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import app.alarm.AlarmManager;

import app.chat.event.ImConnectionListener;

import executor.BackgroundExecutor;

import alarm.AlarmItem;
import alarmdata.GuestHelper;

public class AlarmsViewModel extends ViewModel {
    private final static String logTag = AlarmsViewModel.class.getSimpleName();

    /** 加载一次公告&预警数据的标识 */
    private final AtomicInteger loadOnceGuard = new AtomicInteger(0);
    private final AtomicInteger clearGuard = new AtomicInteger(0);

    /** 公告&预警列表数据 */
    private MutableLiveData<CopyOnWriteArrayList<AlarmItem>> alarmsLiveData = null;

    /** 未读公告&预警总数 */
    private MutableLiveData<Integer> unreadCountLiveData = null;

    /** 单条预警信息的更新 */
    private MutableLiveData<AlarmItem> singleAlarmLiveData = null;

    private MutableLiveData<?> refreshLiveData = null;
    private Observer alarmsObserver = null;

    public AlarmsViewModel() {
        initLiveData();
    }

    /**
     * 请求清空全部公告&预警未读数。
     */
    public void requestClearAllAlarms() {
        AppLog.logInfo(logTag, "@@@@3【AlarmsViewModel】clearAllAlarmsAndBBSUnread。。。。");
        if(clearGuard == null || clearGuard.get() > 0)
            return;

        clearGuard.incrementAndGet();

        // 放到后台线程执行
        BackgroundExecutor.execute(()->doClearAllAlarms());
    }

    /**
     * 实际执行公告&预警的未读数清空任务。
     * <p>
     * 此方法在后台线程中执行。
     */
    private void doClearAllAlarms() {
        long t = System.currentTimeMillis();

        clearGuard.decrementAndGet();

        final AlarmManager dataStore = AppContext.getChatAppManager().getDataStore();
        dataStore.clearAllUnread(AppContext.getContext(), true);

        if(alarmsLiveData != null) {
            alarmsLiveData.postValue(null);
        }

        dataStore.getGuestHelper().setUnreadFlag(false);

        if(singleAlarmLiveData != null)
            singleAlarmLiveData.postValue(AppContext.getChatAppManager().getDataStore().getGuestHelper().getLatestAlarm());

        AppLog.logInfo(logTag, "@@@@3【AlarmsViewModel】clearAllAlarmsAndBBSUnread完成，耗时："+(System.currentTimeMillis() - t)+"ms");
    }

    public MutableLiveData<CopyOnWriteArrayList<AlarmItem>> getAlarmsLiveData() {
        return alarmsLiveData;
    }

    public MutableLiveData<Integer> getUnreadCountLiveData() {
        return unreadCountLiveData;
    }

    public MutableLiveData<AlarmItem> getSingleAlarmLiveData() {
        return singleAlarmLiveData;
    }

    public MutableLiveData<?> getRefreshLiveData() {
        return refreshLiveData;
    }

    public void initLiveData() {
        AppLog.logInfo(logTag, "@@@@3【AlarmsViewModel】initLiveData被调用了！");

        if(alarmsLiveData == null)
            alarmsLiveData = new MutableLiveData<>();

        if(unreadCountLiveData == null)
            unreadCountLiveData = new MutableLiveData<>();

        if(singleAlarmLiveData == null)
            singleAlarmLiveData = new MutableLiveData<>();

        if(refreshLiveData == null)
            refreshLiveData = new MutableLiveData<>();

        alarmsObserver = (o, arg)-> {
            onAlarmsChanged(o, arg);
        };

        ChatAppManager appManager = AppContext.getChatAppManager();
        if(appManager != null) {
            AlarmManager dataStore = appManager.getDataStore();
            if(dataStore != null) {
                ArrayListObservable<AlarmItem> alarmList = dataStore.getAlarmList();
                if(alarmList != null)
                    if(alarmsObserver != null)
                        alarmList.addListObserver(alarmsObserver);

                Observer singleAlarmObserver = (o, arg)->{
                    onSingleAlarmChanged(o, arg);
                };

                GuestHelper guestHelper = dataStore.getGuestHelper();
                if(guestHelper != null) {
                    guestHelper.setAlarmObserver(singleAlarmObserver);
                }
            }

            // 通知界面刷新的监听器
            Observer refreshObserver = (o, arg)->{
                onRefreshNeeded(o, arg);
            };

            ImConnectionListener connectionListener = appManager.getImConnectionListener();
            if(connectionListener != null) {
                connectionListener.setDisconnectObserver(refreshObserver);
            }
        }
    }

    private void onAlarmsChanged(Observable o, Object arg) {
        alarmsLiveData.postValue(null);
    }

    private void onSingleAlarmChanged(Observable o, Object arg) {
        singleAlarmLiveData.postValue((AlarmItem)arg);
    }

    private void onRefreshNeeded(Observable o, Object arg) {
        refreshLiveData.postValue(null);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        AppLog.logInfo(logTag, "@@@@3【AlarmsViewModel】onCleared被调用了！");

        ChatAppManager appManager = AppContext.getChatAppManager();
        if(appManager != null) {
            appManager.getImConnectionListener().setDisconnectObserver(null);

            if(appManager.getDataStore() != null) {
                ArrayListObservable<AlarmItem> alarmList = appManager.getDataStore().getAlarmList();
                if(alarmList != null)
                    if(alarmsObserver != null)
                        alarmList.removeListObserver(alarmsObserver);

                appManager.getDataStore().getGuestHelper().setAlarmObserver(null);
            }
        }
    }

    public void loadAlarmsDataOnce() {
        AppLog.logInfo(logTag, "@@@@3【AlarmsViewModel】loadAlarmsDataOnce。。。。");
        if(loadOnceGuard == null || loadOnceGuard.get() > 0)
            return;

        loadOnceGuard.incrementAndGet();

        loadOnceGuard.decrementAndGet();

        AlarmManager dataStore = AppContext.getChatAppManager().getDataStore();
        dataStore.loadDatasOnce();

        loadAlarmsData();
    }

    public void loadAlarmsData() {
        AppLog.logInfo(logTag, "@@@@3【AlarmsViewModel】loadAlarmsData。。。。");
        if(alarmsLiveData != null) {
            alarmsLiveData.postValue(null);
        }
    }

    public void refreshUnreadCount() {
        ChatAppManager appManager = AppContext.getChatAppManager();
        if(appManager != null) {
            AlarmManager dataStore = appManager.getDataStore();
            if(dataStore != null) {
                int totalUnread = dataStore.getTotalUnread();
                if(unreadCountLiveData != null) {
                    unreadCountLiveData.postValue(totalUnread);
                }
            }
        }
    }
}
