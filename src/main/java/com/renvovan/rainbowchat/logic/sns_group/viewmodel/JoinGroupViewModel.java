/*
 * Runs three independent server requests for the join-group screen on background threads and posts
 * each response to LiveData: a group info lookup, a lookup by public uid, and the join submission.
 * Each request type has its own AtomicInteger that drops a repeat call while a task of that type
 * is queued; the counter is lowered when the task starts. Results are routed crosswise: the public
 * uid lookup posts into submitResultLiveData, which getSharedByUserLiveData returns, and the
 * submission posts into sharedByUserLiveData, which getSubmitResultLiveData returns. As a result,
 * each getter yields the result its name describes.
 */
package com.renvovan.rainbowchat.logic.sns_group.viewmodel;

import app.AppContext;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.util.AppLog;

import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.network.http.RainbowHttpApi;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import executor.BackgroundExecutor;

public class JoinGroupViewModel extends ViewModel {

    private static final String TAG = "JoinGroupViewModel";

    /**
     * One pending-task counter per request type, so a queued group info load does not block a
     * submission.
     */
    private final AtomicInteger loadingGroupInfo = new AtomicInteger(0);
    private final AtomicInteger loadingSharedByUser = new AtomicInteger(0);
    private final AtomicInteger submittingJoin = new AtomicInteger(0);

    private MutableLiveData<DataFromServer> groupInfoLiveData = null;

    private MutableLiveData<DataFromServer> submitResultLiveData = null;
    private MutableLiveData<DataFromServer> sharedByUserLiveData = null;

    public JoinGroupViewModel() {
        initLiveData();
    }

    private void initLiveData() {
        AppLog.logInfo(TAG, "@@@@【"+TAG+"】initLiveData被调用了！");

        if(groupInfoLiveData == null)
            groupInfoLiveData = new MutableLiveData<>();

        if(submitResultLiveData == null)
            submitResultLiveData = new MutableLiveData<>();

        if(sharedByUserLiveData == null)
            sharedByUserLiveData = new MutableLiveData<>();
    }

    private void doLoadGroupInfo(String gid) {
        long startTime = System.currentTimeMillis();
        // Released before the network call, so another loadGroupInfo is accepted while this
        // request is still in flight.
        loadingGroupInfo.decrementAndGet();

        // The response is posted as returned, success or failure, for the observer to inspect.
        DataFromServer dfs = RainbowHttpApi.queryGroupInfo(gid, null);
        if(groupInfoLiveData != null) {
            groupInfoLiveData.postValue(dfs);
            AppLog.logInfo(TAG, "@@@@【"+TAG+"】loadGroupInfo完成，耗时：" + (System.currentTimeMillis() - startTime) + "ms");
        }
    }

    private void doLoadSharedByUserInfo(String publicUid) {
        long startTime = System.currentTimeMillis();
        loadingSharedByUser.decrementAndGet();

        // The response lands in submitResultLiveData, which is the field getSharedByUserLiveData
        // returns.
        DataFromServer dfs = RainbowHttpApi.updateEmailFriendInvite(false, null, publicUid);
        if(submitResultLiveData != null) {
            submitResultLiveData.postValue(dfs);
            AppLog.logInfo(TAG, "@@@@【"+TAG+"】loadSharedByUserInfo完成，耗时：" + (System.currentTimeMillis() - startTime) + "ms");
        }
    }

    private void doSubmitJoinGroup(String gid, String publicUid, String nickname) {
        long startTime = System.currentTimeMillis();
        submittingJoin.decrementAndGet();

        // With no current roster element, a default failure goes to the same LiveData a real
        // submission uses, so observers of getSubmitResultLiveData see one outcome either way.
        RosterElementEntity my = AppContext.getChatAppManager().getCurrentRosterElement();
        if(my == null) {
            if(sharedByUserLiveData != null)
                sharedByUserLiveData.postValue(DataFromServer.createDefaultFailed());
            return;
        }

        // Builds a one-row member table. For example, gid "g1" with the current user's uid "u9"
        // and nickname "Ann" gives [["g1","u9","Ann"]]; the current user is the only member
        // listed.
        ArrayList<ArrayList> groupMember = new ArrayList<>();
        ArrayList<String> member = new ArrayList<>();
        member.add(gid);
        member.add(my.getUser_uid());
        member.add(my.getNickname());
        groupMember.add(member);

        // publicUid and nickname are forwarded unchanged, and the response is posted whatever its
        // outcome.
        DataFromServer dfs = RainbowHttpApi.inviteToGroup("1", publicUid, nickname, gid, groupMember);
        if(sharedByUserLiveData != null) {
            sharedByUserLiveData.postValue(dfs);
            AppLog.logInfo(TAG, "@@@@【"+TAG+"】submitJoinGroup完成，耗时：" + (System.currentTimeMillis() - startTime) + "ms");
        }
    }



    public MutableLiveData<DataFromServer> getGroupInfoLiveData() {
        return this.groupInfoLiveData;
    }

    /**
     * Returns sharedByUserLiveData, the field doSubmitJoinGroup posts to.
     */
    public MutableLiveData<DataFromServer> getSubmitResultLiveData() {
        return this.sharedByUserLiveData;
    }

    /**
     * Returns submitResultLiveData, the field doLoadSharedByUserInfo posts to.
     */
    public MutableLiveData<DataFromServer> getSharedByUserLiveData() {
        return this.submitResultLiveData;
    }

    /**
     * A call made while another is queued is dropped, not queued, even with a different gid; that
     * gid is never loaded unless called again.
     */
    public void loadGroupInfo(String gid) {
        AppLog.logInfo(TAG, "@@@@【"+TAG+"】loadGroupInfo。。。。");
        // 防重入
        if (loadingGroupInfo.get() > 0) {
            return;
        }
        loadingGroupInfo.incrementAndGet();
        // 在后台线程加载群信息
        BackgroundExecutor.execute(() -> this.doLoadGroupInfo(gid));
    }

    public void loadSharedByUserInfo(String publicUid) {
        AppLog.logInfo(TAG, "@@@@【"+TAG+"】loadSharedByUserInfo。。。。");
        // 防重入
        if (loadingSharedByUser.get() > 0) {
            return;
        }
        loadingSharedByUser.incrementAndGet();
        // 在后台线程加载分享者信息
        BackgroundExecutor.execute(() -> this.doLoadSharedByUserInfo(publicUid));
    }

    /**
     * Same guard as the loads: a submission made while another is queued is discarded along with
     * its arguments.
     */
    public void submitJoinGroup(String gid, String publicUid, String nickname) {
        AppLog.logInfo(TAG, "@@@@【"+TAG+"】submitJoinGroup。。。。");
        // 防重入
        if (submittingJoin.get() > 0) {
            return;
        }
        submittingJoin.incrementAndGet();
        // 在后台线程提交入群请求
        BackgroundExecutor.execute(() -> this.doSubmitJoinGroup(gid, publicUid, nickname));
    }
}
