/*
 * Opens a user's profile screen and loads the user from the server when no local entry is given.
 * openFriendProfileOrQuery picks the route: self goes to UserActivity, a supplied entry opens
 * directly, online mode starts this task, and offline mode tries the roster cache. The task sends
 * its execute arguments to one of two server calls. onPostExecuteImpl then parses the reply,
 * refreshes either the roster cache or the guest-chat alarm item, and opens the profile. When no
 * user comes back, it shows a dialog instead.
 */
package app.remote;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.selsatec.android.widget.ProgressAsyncTask;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.dialog.AlertDialogBuilder;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.RosterElementEntity2;
import com.renvovan.rainbowchat.logic.more.UserActivity;
import com.renvovan.rainbowchat.network.http.RainbowHttpApi;

import app.AppContext;

import app.alarm.AlarmManager;
import app.alarm.RosterProvider;
import settings.AppSettings;
import app.util.AppLog;
import app.util.IntentFactory;

public class FriendInfoTask extends ProgressAsyncTask<Object, Integer, DataFromServer> {

    /**
     * Set from execute argument 0; when true, a missing user brings up an invite-by-mail dialog
     * instead of the plain not-found tip.
     */
    private boolean inviteOnNotExist = false;
    private String email = null;
    private String uid = null;
    /**
     * Stays true unless execute gets a fourth argument, so the three-argument form always shows
     * the not-found tip.
     */
    private boolean showNotExistTip = true;

    // 此字段用来控制使用哪个方法请求好友信息【默认false】
    private boolean useAltQuery = false;

    public FriendInfoTask(Activity context) {
        super(context, context.getString(R.string.general_loading));
        useAltQuery = false;
        AppLog.logVerbose("queryFriendsInfo", "开始时间：" + System.currentTimeMillis());

    }

    /**
     * Same as openFriendProfileOrQuery with showNotExistTip set to true.
     */
    public static void openFriendProfile(Activity context, String toUserId, RosterElementEntity2 re) {
        openFriendProfileOrQuery(context, toUserId, re, true);
    }

    public static void openFriendProfileOrQuery(Activity context, String toUserId, RosterElementEntity2 re, boolean showNotExistTip) {
        if (AppContext.getChatAppManager().isSelf(toUserId)) {
            context.startActivityForResult(new Intent(context, UserActivity.class), 1);
        } else {
            if (re != null) {
                context.startActivity(IntentFactory.newFriendInfoIntent(context, re));
            } else {
                if (AppSettings.getInstance().isOnlineMode()) {
                    // Arguments in order: inviteOnNotExist false, no email, the uid, and
                    // showNotExistTip; doInBackground reads them by position.
                    new FriendInfoTask(context).
                            execute(false, null, toUserId, showNotExistTip);
                } else {
                    RosterProvider rosterProvider = AppContext.getChatAppManager().getFriendsListProvider();
                    // An entry reported as cached but with nothing stored for the uid still ends
                    // in the warning toast, the same as an uncached one.
                    if (rosterProvider.isCached(toUserId)) {
                        RosterElementEntity2 fromCacheRe = rosterProvider.getByUid(toUserId);
                        if(fromCacheRe != null){
                            context.startActivity(IntentFactory.newFriendInfoIntent(context, fromCacheRe));
                        }else{
                            WidgetUtils.showToast(context, context.getResources()
                                    .getString(R.string.chat_message_send_error), WidgetUtils.ToastType.WARN);
                        }
                    } else {
                        WidgetUtils.showToast(context, context.getResources()
                                .getString(R.string.chat_message_send_error), WidgetUtils.ToastType.WARN);
                    }
                }
            }
        }
    }

    /**
     * The context is cast to Activity; the cast holds because the only constructor takes an
     * Activity.
     */
    private void inviteFriend(DialogInterface dialog, int which) {
        context.startActivity(IntentFactory.
                newInviteFriendWithMailIntent((Activity) context, email));
    }

    /**
     * Must be called before execute, since doInBackground reads the flag; true selects
     * sendEmailFriendInvite and false selects updateEmailFriendInvite.
     */
    public void setUseAltQuery(boolean useAltQuery) {
        this.useAltQuery = useAltQuery;
    }

    @Override
    protected void onPostExecuteImpl(Object result) {

        AppLog.logVerbose("queryFriendsInfo", "响应时间：" + System.currentTimeMillis());

        RosterElementEntity2 re = null;
        if (result != null) {
            re = RainbowHttpApi.parseRosterItem((String) result);
            if (re != null) {
                // Only users already in the roster cache are updated there; anyone else has their
                // nickname and avatar refreshed in the guest-chat alarm entry instead.
                RosterProvider mRosterProvider = AppContext.getChatAppManager().getFriendsListProvider();
                //如果联系人数据缓存准备好了则实时更新之
                if (mRosterProvider != null && mRosterProvider.isCached(re.getUser_uid())) {
                    //更新好友数据缓存
                    mRosterProvider.addEntry(re);
                } else {
                    //更新提醒中的该用户信息
                    AlarmManager alarmManager = AppContext.getChatAppManager().getDataStore();
                    if (alarmManager != null) {
                        alarmManager.updateAlarmSub(AlarmManager.ALARM_TYPE_GUEST_CHAT,
                                re.getUser_uid(), re.getNickname(),
                                re.getUserAvatarFileName(), true);
                    }
                }
                if (this.context != null) {
                    this.context.startActivity(IntentFactory.newFriendInfoIntent(this.context, re));
                }
            }
        }
        // Reached both when the reply is null and when it fails to parse into a user; with neither
        // flag set, nothing is shown.
        if (re == null && this.context != null) {
            if (this.inviteOnNotExist) {
                new AlertDialogBuilder(this.context).
                        setTitle(R.string.sns_find_firend_form_mail_not_exist).
                        setMessage(R.string.sns_find_firend_form_mail_not_exist_tip).
                        setPositiveButton(R.string.sns_find_firend_form_invite_uid, (dialog, which) -> inviteFriend(dialog, which)).
                        setNegativeButton(R.string.general_back, null).
                        show();
            } else if (showNotExistTip) {
                new AlertDialogBuilder(this.context).
                        setTitle(R.string.general_tip).
                        setMessage(R.string.sns_find_firend_form_uid_not_exist_tip).
                        setNegativeButton(R.string.general_ok, null).
                        show();
            }
        }
    }

    @Override
    protected DataFromServer doInBackground(Object... paramArrayOfParams) {
        this.inviteOnNotExist = (Boolean) paramArrayOfParams[0];
        this.email = (String) paramArrayOfParams[1];
        this.uid = (String) paramArrayOfParams[2];
        // The fourth argument is optional; unboxing fails if it is passed as null.
        if (paramArrayOfParams.length > 3) {
            this.showNotExistTip = (boolean) paramArrayOfParams[3];
        }
        if (this.useAltQuery) {
            return RainbowHttpApi.sendEmailFriendInvite(this.inviteOnNotExist, this.email, this.uid);
        } else {
            return RainbowHttpApi.updateEmailFriendInvite(this.inviteOnNotExist, this.email, this.uid);
        }
    }
}
