/*
 * Turns the HTTP body of a group info request into a group entity. When parsing yields one, it
 * hands off to GroupInfoApplyTask on the main thread.
 */
package com.renvovan.rainbowchat.logic.chat_group;

import com.renvovan.rainbowchat.bean.GroupEntity2;
import com.renvovan.rainbowchat.network.http.RainbowHttpApi;

import executor.BackgroundExecutor;

class GroupInfoParseTask implements Runnable{
    final GroupChattingActivity.GroupInfoLoadTask loadTask;
    final Object body;
    /**
     * A one-element holder shared with the apply task, which reads slot 0 after this task writes
     * it.
     */
    final GroupEntity2[] entitys;
    GroupInfoParseTask(GroupChattingActivity.GroupInfoLoadTask loadTask, Object body, GroupEntity2[] entitys)
    {
        this.loadTask = loadTask;
        this.body = body;
        this.entitys = entitys;
    }

    @Override
    public void run()
    {
        // A null body or a null parse result does nothing, so the screen keeps its current group
        // info.
        if(body != null){
            entitys[0] = RainbowHttpApi.parseGroupInfo((String)body);
            if(entitys[0] != null){
                BackgroundExecutor.runOnMain(new GroupInfoApplyTask(this));   // 界面在主线程更新
            }
        }
    }
}
