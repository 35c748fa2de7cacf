/*
 * Handles taps on the join button of JoinGroupActivity. onClick builds an AspectJ join point, and
 * handleClickEvent drops taps that come within the ClickFilterHook interval of the last accepted
 * click. For an accepted tap, doClick opens the group chat if the group is already in the local
 * list. Otherwise it shows a progress dialog and has the activity's view model submit the join
 * request, whose result reaches JoinGroupActivity.onJoinResult.
 */
package com.renvovan.rainbowchat.logic.sns_group;

import app.AppContext;

import android.view.View;

import com.renvovan.rainbowchat.ClickFilterHook;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.GroupEntity;

import app.util.IntentFactory;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;

import org.aspectj.runtime.reflect.Factory;

/**
 * 加群按钮的点击处理（带防重复点击过滤）.
 */
class JoinGroupClickListener implements View.OnClickListener {
    private static JoinPoint.StaticPart onClickStaticPart = null;

    final JoinGroupActivity activity;

    static {
        initStaticPart();
    }

    JoinGroupClickListener(JoinGroupActivity activity) {
        this.activity = activity;
    }

    /**
     * Runs once, from the static block when the class loads, so every onClick reuses the same
     * static part.
     */
    private static void initStaticPart() {
        Factory factory;
        onClickStaticPart = (factory = new Factory("JoinGroupActivity.java", JoinGroupClickListener.class))
                .makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.renvovan.rainbowchat.logic.sns_group.JoinGroupActivity$1", "android.view.View",
                "v", "", "void"), 229);
    }

    private static final void doClick(JoinGroupClickListener listener, View v, JoinPoint joinPoint) {
        JoinGroupActivity activity = listener.activity;
        // The local list is checked again at click time, so a group already joined goes straight
        // to its chat without a second request.
        GroupEntity group = AppContext.getInstance().getGroupsProvider().findGroupById(activity.groupId);
        if (group != null) {
            // 已在群中，直接进入群聊界面
            activity.startActivity(IntentFactory.newGroupChattingIntent(activity.self(), group.getG_id(), group.getG_name()));
            activity.finish();
        } else {
            // The sharer-name argument falls back to the sharer's uid when no profile has been
            // resolved, for example before the network lookup returns.
            activity.showProgressDialog(activity.$$(R.string.join_group_activity_join_loading));
            // 参数：群id，群分享者的id，分享者昵称
            activity.viewModel.submitJoinGroup(activity.groupId
                    , activity.sharedByUid
                    , activity.sharedByUser == null ? activity.sharedByUid : activity.sharedByUser.getNickname());
        }
    }

    // 距上次点击不足间隔时间的点击将被忽略
    private static final void handleClickEvent(JoinGroupClickListener listener, View v, JoinPoint joinPoint,
            ClickFilterHook clickFilterHook, ProceedingJoinPoint proceedingJoinPoint) {
        long currentClickTime = System.currentTimeMillis();
        // The last-click time moves only for accepted taps, so rapid repeated taps cannot keep
        // pushing the window forward. It is read and written through static ClickFilterHook
        // methods, so listeners that use them share it.
        if (currentClickTime - ClickFilterHook.getLastClickTime() >= ClickFilterHook.getClickIntervalMs()) {
            ClickFilterHook.setLastClickTime(currentClickTime);
            try {
                doClick(listener, v, proceedingJoinPoint);
            } catch (Throwable e) {
            }
        }
    }

    @Override
    public void onClick(View v) {
        JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, v);
        handleClickEvent(this, v, joinPoint, ClickFilterHook.getInstance(), (ProceedingJoinPoint) joinPoint);
    }
}
