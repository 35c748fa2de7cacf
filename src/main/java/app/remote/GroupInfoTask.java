/*
 * Opens a group's info screen with request code 1007 and fetches the group from the server when no
 * local copy is given. openGroupInfo first uses the supplied entity, then a server query in online
 * mode, then the group cache offline. If none of these works, it falls back to a warning toast.
 * The task queries by group id and the current user's id. On reply it keeps the group cache in
 * step with whether that user is still a member.
 */
package app.remote;

import android.app.Activity;

import com.selsatec.android.widget.ProgressAsyncTask;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.dialog.AlertDialogBuilder;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.GroupEntity2;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.network.http.RainbowHttpApi;

import app.AppContext;

import app.alarm.GroupListManager;
import settings.AppSettings;
import app.util.AppLog;
import app.util.IntentFactory;

public class GroupInfoTask extends ProgressAsyncTask<Object, Integer, DataFromServer> {

    private static final String logTag = "i";

    private String gid = null;
    private String myUserId = null;

    public GroupInfoTask(Activity context) {
        super(context, context.getString(R.string.general_loading));
        AppLog.logVerbose("QueryGroupInfo", "开始时间：" + System.currentTimeMillis());
    }

    public static void openGroupInfo(Activity context, String gid, GroupEntity2 ge) {
        if (ge != null) {
            AppLog.logVerbose("QueryGroupInfo", "查询禁言状态缓存0：" + ge.getForbid_status());

            context.startActivityForResult(IntentFactory.newGroupInfoIntent(context, ge), 1007);
        } else {
            // Online mode with no current user record skips the query and drops through to the
            // toast below, as does an offline cache miss.
            if (AppSettings.getInstance().isOnlineMode()) {
                RosterElementEntity myUserInfo = AppContext.getChatAppManager().getCurrentRosterElement();
                if (myUserInfo != null) {
                    new GroupInfoTask(context).execute(gid, myUserInfo.getUser_uid());
                    return;
                }
            } else {
                GroupListManager mGroupListManager = AppContext.getChatAppManager().getGroupsProvider();
                if (mGroupListManager != null) {
                    GroupEntity2 fromCacheGe = mGroupListManager.findGroupById(gid);
                    if (fromCacheGe != null) {
                        AppLog.logVerbose("QueryGroupInfo", "查询禁言状态缓存：" + fromCacheGe.getForbid_status());

                        context.startActivityForResult(IntentFactory.newGroupInfoIntent(context, fromCacheGe), 1007);
                        return;
                    }
                }
            }

            WidgetUtils.showToast(context, context.getResources()
                            .getString(R.string.chat_message_send_error),
                    WidgetUtils.ToastType.WARN);
        }
    }


    @Override
    protected void onPostExecuteImpl(Object result) {

        AppLog.logVerbose("QueryGroupInfo", "响应时间：" + System.currentTimeMillis());
        // The result is cast to String for logging, so any non-String result fails here before
        // parsing.
        AppLog.logVerbose("GrouIfo", (String)result);

        // Starts as failed, so a null reply and an unparsable one both end in the dialog below.
        boolean opIsFaild = true;
        if (result != null) {

            GroupEntity2 ge = RainbowHttpApi.parseGroupInfo((String)result);
            if (ge != null) {
                boolean success = ge.myselfIsInGroup();
                AppLog.logVerbose("QueryGroupInfo", "查询禁言状态：" + ge.getForbid_status());

                // A member gets the cache entry refreshed and the screen opened; a non-member gets
                // the group removed from the cache and then the not-found dialog.
                if (success) {
                    opIsFaild = false;
                    AppLog.logInfo(logTag, "【查询群信息】gid=" + gid + ", myUserId=" + myUserId + " 【结果：YES-我在此群内】(尝试更新群列表缓存中的信息为最新）");
                    AppContext.getChatAppManager().getGroupsProvider().updateGroup(ge);
                    ((Activity) this.context).startActivityForResult(IntentFactory.newGroupInfoIntent(context, ge), 1007);
                } else {
                    opIsFaild = true;
                    AppLog.logInfo(logTag, "【查询群信息】gid=" + gid + ", myUserId=" + myUserId + " 【结果：NO-我已不在此群内！】(尝试清除群列表缓存中的记录）");
                    AppContext.getChatAppManager().getGroupsProvider().removeGroup(ge.getG_id());
                }
            }
        }

        //操作没有成功？
        if (opIsFaild) {
            new AlertDialogBuilder(context).
                    setTitle(R.string.general_tip).
                    setMessage("没有查到该群信息，该群已解散或您已不在群内！").
                    setNegativeButton(R.string.general_ok, null).
                    show();
        }
    }

    @Override
    protected DataFromServer doInBackground(Object... paramArrayOfParams) {
        // Execute arguments by position: the group id, then the caller's user id, both as Strings.
        this.gid = (String) paramArrayOfParams[0];
        this.myUserId = (String) paramArrayOfParams[1];
        return RainbowHttpApi.queryGroupInfo(this.gid, this.myUserId);
    }
}
