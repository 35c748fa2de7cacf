/*
 * Sends and receives app-local broadcasts through LocalBroadcastManager for two events, a friend's
 * remark change and a completed message revoke, plus a sender for a saved location preview image.
 * Each event pairs a register, a send and an unregister method built on three private helpers.
 * Sender and receiver agree only through the shared action string and extra keys.
 */
package app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class BroadcastHelper {
    private static final String TAG = "c";

    /**
     * Registers the receiver for one action; a null receiver is skipped and any exception during
     * registration is silently dropped.
     */
    private static void register(Context context, BroadcastReceiver receiver, String action) {
        if (receiver != null) {
            try {
                IntentFilter f = new IntentFilter();
                f.addAction(action);//添加过滤的Action值
                LocalBroadcastManager.getInstance(context).registerReceiver(receiver, f);
            } catch (Exception e) {
                // ignore it
            }
        }
    }

    /**
     * Delivery stays within this process, and only receivers registered for the intent's action
     * get it.
     */
    private static void send(Context context, Intent i) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
    }

    /**
     * Must be given the same receiver instance that was registered; failures are logged instead of
     * thrown.
     */
    private static void unregister(Context context, BroadcastReceiver receiver) {
        if (receiver != null) {
            try {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
            } catch (Exception e) {
                AppLog.logError(TAG, e.getMessage());
            }
        }
    }

    //  start ----------------------------------------------- 注册好友备注改名广播

    public static void registerRemarkReceiver(Context context, BroadcastReceiver receiver) {
        register(context, receiver, "__bc_action_friend_remark_changed__");
    }

    /**
     * Receivers read "friend_uid" and "friend_nickname_with_remark" from the intent, so renaming a
     * key here must be matched on the receiving side.
     */
    public static void sendRemarkChanged(Context context, String friendUid, String friendNicknameWithRemark) {
        AppLog.logInfo(TAG, "【好友备注更新】开始广播通知好友备注更新成功了。(friendUid=" + friendUid + "，friendNicknameWithRemark=" + friendNicknameWithRemark + ")");

        Intent i = new Intent("__bc_action_friend_remark_changed__");
        i.putExtra("friend_uid", friendUid);
        i.putExtra("friend_nickname_with_remark", friendNicknameWithRemark);
        send(context, i);
    }

    public static void unregisterRemarkReceiver(Context context, BroadcastReceiver receiver) {
        unregister(context, receiver);
    }

    // end -----------------------------------------------

    public static void sendLocationPreviewSaved(Context context, String fileName) {
        // 利用广播通知器，进行地图预览图片保存就绪的消息发送
        Intent i = new Intent("__bc_action_location_msg_preview_saved__");
        // The file name travels under the "fname" extra; this class registers no receiver for this
        // action.
        i.putExtra("fname", fileName);
        send(context, i);
    }

    // 消息撤销功能的接收指令广播接收器的注册
    public static void registerRevokeReceiver(Context context, BroadcastReceiver receiver) {
        register(context, receiver, "__bc_action_revoke_cmd_recieved__");

    }

    // 消息撤销功能：当消息撤销命令被执行完成后进行"已收到撤销命令"的消息通知

    /**
     * 消息撤销功能：当消息撤销命令被执行完成后该方法将发出“已收到该消息的撤销命令”的消息广播.
     */
    public static void sendRevokeCommand(Context context, String fpForRevokeCmd,
                                         String fpForMessage) {
        // 利用广播通知器，进行消息撤销后的消息撤销成功的UI提示命令发送
        AppLog.logInfo(TAG, "【消息撤销】开始广播通知消息撤销成功执行完成了。(fpForRevokeCMD=" + fpForRevokeCmd + "，fpForRMessage=" + fpForMessage + ")");

        // The action string matches the one registerRevokeReceiver filters on; both fingerprints
        // go out as string extras.
        Intent i = new Intent("__bc_action_revoke_cmd_recieved__");
        i.putExtra("fp_for_revoke_cmd", fpForRevokeCmd);
        i.putExtra("fp_for_message", fpForMessage);
        send(context, i);
    }

    public static void unregisterRevokeReceiver(Context context, BroadcastReceiver receiver) {
        unregister(context, receiver);
    }
}
