/*
 * Exposes the shared group list to the UI through a LiveData. The constructor subscribes an
 * observer on the list held by the chat manager's groups provider. loadGroupsData reads that list
 * on a background thread and posts it. onCleared unsubscribes the same observer. When the shared
 * list changes, the observer posts null rather than the list, so a null value reaching UI
 * observers marks a change, not an empty list. The isQuerying counter is shared by loadGroupsData
 * and queryDeviceList to drop repeat requests while one is queued.
 */
package com.renvovan.rainbowchat.logic.sns_group.viewmodel;

import app.AppContext;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.alarm.GroupListManager;
import app.util.AppLog;

import com.selsatec.android.ArrayListObservable;
import com.renvovan.rainbowchat.ChatAppManager;
import com.renvovan.rainbowchat.bean.GroupEntity2;

import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicInteger;

import executor.BackgroundExecutor;

public class GroupsViewModel extends ViewModel {

    private static final String TAG = "GroupsViewModel";

    /**
     * Count of pending loads: raised in loadGroupsData before the task is submitted and lowered as
     * soon as queryDeviceList starts, so a repeat call is dropped only while the task is still
     * waiting in the executor.
     */
    private final AtomicInteger isQuerying = new AtomicInteger(0);

    // LiveData 用于暴露拉取的群组列表数据给 UI 层
    private MutableLiveData<List<GroupEntity2>> deviceListLiveData = null;

    /**
     * Kept in a field so onCleared can remove the exact instance that initLiveData registered.
     */
    private java.util.Observer devicesListObserver = null;

    public GroupsViewModel() {
        initLiveData();
    }

    private void initLiveData() {
        AppLog.logInfo(TAG, "@@@@2【GroupsViewModel】initLiveData被调用了！");
        if(deviceListLiveData == null)
            deviceListLiveData = new MutableLiveData<>();

        // 监听到全局数据模型中数据有更新则通知给UI成
        devicesListObserver = (observable, data) -> {
            onDevicesChanged(observable, data);
        };
        // If the manager or provider is absent at construction, the observer is never registered
        // and registration is not retried, so this ViewModel gets no change notifications for its
        // lifetime.
        ChatAppManager chatAppManager = AppContext.getChatAppManager();
        if(chatAppManager != null) {
            GroupListManager groupListManager = chatAppManager.getGroupsProvider();
            if(groupListManager != null) {
                groupListManager.getGroupList(null, false).addDataObserver(devicesListObserver);
            }
        }

        AppLog.logInfo(TAG, "@@@@2【GroupsViewModel】initLiveData中..getGroupsListData().addObserver(this.listDatasObserver)！");
    }

    /**
     * 群组数据变化的响应（由“观察者模式”触发）。
     */
    private void onDevicesChanged(java.util.Observable observable, Object data) {
        AppLog.logInfo(TAG, "@@@@2【GroupsViewModel】全局数据模型中数据已发生改动，马上通过postValue通知ui层！");
        // postValue can be called from whatever thread notifies the observer; the value sent is
        // null, not the list.
        this.deviceListLiveData.postValue(null);
    }

    private void queryDeviceList() {
        long startTime = System.currentTimeMillis();
        // The counter is released before the list is read, so loadGroupsData accepts a new request
        // as soon as this task begins running.
        isQuerying.decrementAndGet();

        if(AppContext.getChatAppManager() != null && AppContext.getChatAppManager().getGroupsProvider() != null) {
            // Uses the same getGroupList arguments as initLiveData and onCleared.
            List<GroupEntity2> list = AppContext.getChatAppManager().getGroupsProvider().getGroupList(null, false).getDataList();
            if(deviceListLiveData != null) {
                // postValue delivers on the main thread; if several posts, null or list, arrive
                // before delivery, only the last one reaches observers.
                deviceListLiveData.postValue(list);
                AppLog.logInfo(TAG, "@@@@2【GroupsViewModel】loadGroupsData完成，耗时：" + (System.currentTimeMillis() - startTime) + "ms");
            }
        }
    }



    public MutableLiveData<List<GroupEntity2>> getDeviceListLiveData() {
        return deviceListLiveData;
    }

    /**
     * 加载群组列表，支持防重入
     */
    public void loadGroupsData() {
        AppLog.logInfo(TAG, "@@@@2【GroupsViewModel】loadGroupsData。。。。");
        // 防重入
        if (isQuerying.get() > 0) {
            return;
        }
        // Check and increment are two separate steps, so two callers racing past the check can
        // both submit a task.
        isQuerying.incrementAndGet();
        // 在后台线程加载群组列表
        BackgroundExecutor.execute(() -> this.queryDeviceList());
    }

    @Override
    protected void onCleared() {
        // Manager, provider and list are looked up again here; if any is null now, removal is
        // skipped.
        super.onCleared();

        AppLog.logInfo(TAG, "@@@@2【GroupsViewModel】onCleared被调用了！");

        if(devicesListObserver != null) {
            ChatAppManager chatAppManager = AppContext.getChatAppManager();
            if(chatAppManager != null) {
                GroupListManager groupListManager = chatAppManager.getGroupsProvider();
                if(groupListManager != null) {
                    com.selsatec.android.ArrayListObservable<GroupEntity2> ds = groupListManager.getGroupList(null, false);
                    if(ds != null) {
                        ds.removeDataObserver(devicesListObserver);
                    }
                }
            }
        }
    }
}
