/*
 * Sends temporary-chat messages to a user who is not in the local friend list. Each public send
 * method serializes its payload (Gson JSON, or the raw string for text, image and voice), wraps
 * the caller's Observer and calls doSend. doSend checks the friend list, then runs
 * sendGuestMessage on an AsyncTask, which builds a MsgBody4Guest with the local user's uid and
 * nickname and posts its JSON through ChatSendRequester. On result code 0, the wrapper runs first
 * and stores an outgoing entity where one is built. Then the caller's Observer runs, then
 * AlarmManager.createStrangeAlarm.
 */
package app.chat2;

import app.AppContext;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import app.alarm.AlarmManager;
import app.chat.event.ChatSendRequester;
import app.util.AppLog;
import app.util.AppletListHolder;

import com.selsatec.android.widget.WidgetUtils;
import com.google.gson.Gson;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.AppletListBean;
import com.renvovan.rainbowchat.im.dto.MsgBody4Guest;
import com.renvovan.rainbowchat.im.dto.MsgType;
import com.renvovan.rainbowchat.im.dto.RevokedMeta;
import com.renvovan.rainbowchat.logic.chat_root.CMsgType;
import com.renvovan.rainbowchat.logic.chat_root.model.AppletMeta;
import com.renvovan.rainbowchat.logic.chat_root.model.ContactMeta;
import com.renvovan.rainbowchat.logic.chat_root.model.FileMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.LocationMeta;
import com.renvovan.rainbowchat.logic.chat_root.model.MessageExt;

import java.text.MessageFormat;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import net.x52im.mobileimsdk.server.protocal.Protocal;

public class TempChatMessageSender {
    private static final String TAG = "d";

    private static MsgBody4Guest buildGuestBody(Context ctx, int feedbackType, String friendFingerprint, String friendNickName) {
        // The sender identity comes from the locally stored user info, so that info must be loaded
        // before any send. The feedbackType, target and the value in the friendNickName position
        // are copied into the body as given.
        return MsgBody4Guest.constructGuestChatMsgBody(feedbackType, AppContext.getInstance().getLocalUserInfo().getUser_uid(), AppContext.getInstance().getLocalUserInfo().getNickname(), friendFingerprint, friendNickName);
    }

    /**
     * 解析服务端发来的临时聊天消息。
     *
     */
    public static MsgBody4Guest parseGuestMessage(String json) {
        // Logs the full raw JSON before decoding it.
        AppLog.logDebug("TMessageHelper", "!!!!!!收到服务端发过来的临时聊天信息：" + json);
        return new Gson().fromJson(json, MsgBody4Guest.class);
    }

    /**
     * 临时聊天中的发送小程序消息。
     *
     */
    public static void sendApplet(Activity taskExeActivity, final String friendUID, final String friendNickName, final AppletMeta appletMeta, final Observer callback) {
        // The fresh fingerprint is used both on the wire and in the stored outgoing applet entity,
        // so both carry the same value.
        final String fingerPrint = Protocal.genFingerPrint();
        Observer _callback = new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                // The outgoing entity is stored only after the server call returned 0, so a failed
                // send leaves no local record from this path.
                GuestMessageReceiver.saveMessage(taskExeActivity, friendUID, MessageExt.createChatMsgEntity_OUTGO_APPLET(appletMeta, fingerPrint));
                if (callback != null)
                    callback.update(null, null);
            }
        };

        doSend(taskExeActivity, CMsgType.TYPE_APPLET, friendUID, friendNickName, new Gson().toJson(appletMeta), fingerPrint, _callback);
    }

    /**
     * 临时聊天中的消息发送，返回0表示成功。
     *
     */
    public static int sendGuestMessage(Context ctx, int feedbackType, String friendFingerprint, String friendNickName, String friendFingerPrint) {
        boolean offlineSign = true;

        // The offline flag is always true here. The return value is ChatSendRequester's code, and
        // doSend treats 0 as success.
        return sendRaw(ctx, feedbackType, friendFingerprint, friendNickName, offlineSign, friendFingerPrint);
    }

    /**
     * 临时聊天中的发送名片消息。
     *
     */
    public static void sendContact(Activity taskExeActivity, final String friendUID, final String friendNickName, final ContactMeta contactMeta, final Observer callback) {
        // Follows the sendApplet pattern: a new fingerprint, then the contact entity is stored
        // after success, then the caller's callback runs.
        final String fingerPrint = Protocal.genFingerPrint();
        Observer _callback = new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                GuestMessageReceiver.saveMessage(taskExeActivity, friendUID, MessageExt.createChatMsgEntity_OUTGO_CONTACT(contactMeta, fingerPrint));
                if (callback != null)
                    callback.update(null, null);
            }
        };

        doSend(taskExeActivity, MsgType.TYPE_CONTACT, friendUID, friendNickName, new Gson().toJson(contactMeta), fingerPrint, _callback);
    }

    /**
     * 临时聊天中的发送文件消息。
     *
     */
    public static void sendFile(Activity taskExeActivity, final String friendUID, final String friendNickName, final FileMeta fileMeta, String fingerPrint, final Observer callback) {
        // File sends use the caller's fingerprint and store nothing here; the wrapper only
        // forwards to the caller's callback, which may be null.
        Observer _callback = new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                if (callback != null)
                    callback.update(null, null);
            }
        };

        doSend(taskExeActivity, MsgType.TYPE_FILE, friendUID, friendNickName, new Gson().toJson(fileMeta), fingerPrint, _callback);
    }

    /**
     * 临时聊天中的发送图片消息。
     *
     */
    public static void sendImage(Activity taskExeActivity, final String friendUID, final String friendNickName, String imgMsgContent, String fingerPrint, final Observer callback) {
        // Like sendFile, the image content is sent as the raw string and no entity is stored here.
        Observer _callback = new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                if (callback != null)
                    callback.update(null, null);
            }
        };

        doSend(taskExeActivity, MsgType.TYPE_IMAGE, friendUID, friendNickName, imgMsgContent, fingerPrint, _callback);
    }

    /**
     * 临时聊天中的发送地理位置消息。
     *
     */
    public static void sendLocation(Activity taskExeActivity, final String friendUID, final String friendNickName, final LocationMeta locationMeta, final Observer callback) {
        final String fingerPrint = Protocal.genFingerPrint();
        // Follows the sendApplet pattern: a fresh fingerprint, and the outgoing location entity is
        // saved after success.
        Observer _callback = new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                GuestMessageReceiver.saveMessage(taskExeActivity, friendUID, MessageExt.createChatMsgEntity_OUTGO_LOCATION(locationMeta, fingerPrint));
                if(callback != null)
                    callback.update(null, null);
            }
        };

        doSend(taskExeActivity, MsgType.TYPE_LOCATION, friendUID, friendNickName, new Gson().toJson(locationMeta), fingerPrint, _callback);
    }

    //异步发送；已是好友时只提示，不发送
    private static void doSend(Activity taskExeActivity, final int feedbackType, final String friendFingerprint, final String friendNickName, final String friendFingerPrint, String fingerPrint, final Observer callback) {
        // Null or empty content makes doSend return with no send, toast or callback.
        if (friendFingerPrint!=null && friendFingerPrint.length()>0) {

            // If the target uid is already a friend, only a warning toast appears, with "He/She"
            // when no nickname was given. Nothing is sent and the callback is not run.
            if (AppContext.getInstance().getFriendsListProvider().containsUid(friendFingerprint)) {
                WidgetUtils.showToastLong(taskExeActivity,
                        MessageFormat.format(taskExeActivity.getString(R.string.temp_chat_has_already_be_friend), (friendNickName==null?"He/She":friendNickName)),
                        WidgetUtils.ToastType.WARN);
            } else {
                // The network call runs off the UI thread, and onPostExecute runs back on the UI
                // thread, where the toasts and callbacks use the activity.
                new AsyncTask<Object, Integer, Integer>(){
                    // This field hides the outer callback parameter and is filled from params[0],
                    // the value given to execute below.
                    private Observer callback = null;

                    @Override
                    protected Integer doInBackground(Object... params) {
                        // params is the one-element array from execute, so params[0] is the
                        // wrapper Observer. In the call below, the serialized content goes into
                        // sendGuestMessage's friendNickName position and the protocol fingerprint
                        // into its friendFingerPrint position.
                        if(params != null)
                            callback = (Observer) params[0];

                        //发送
                        return TempChatMessageSender.sendGuestMessage(taskExeActivity, feedbackType, friendFingerprint, friendFingerPrint, fingerPrint);
                    }

                    // The Integer code is unboxed for the compare. Code 0 runs the callback, then
                    // the alarm; any other code is logged and shows the generic send-error toast.
                    @Override
                    protected void onPostExecute(Integer code) {
                        //当操作成功完成时
                        if(code == 0) {
                            // 通知观察者
                            if(callback != null)
                                callback.update(null, null);

                            // The alarm comes after the callback, so for applet, contact, location
                            // and text the outgoing entity is already stored. It receives the same
                            // type, target, nickname and content.
                            AlarmManager.createStrangeAlarm(taskExeActivity, feedbackType, friendFingerprint, friendNickName, friendFingerPrint);
                        }
                        //操作失败
                        else {
                            AppLog.logError(TAG, "网络发送数据失败，错误码：code="+code);
                            WidgetUtils.showToast(taskExeActivity,
                                    taskExeActivity.getString(R.string.chat_message_send_error),
                                    WidgetUtils.ToastType.ERROR);
                        }
                    }
                }.execute(callback);
            }
        }
    }

    /**
     * 临时聊天中的发送文本消息。
     *
     */
    public static void sendText(Activity taskExeActivity, final String friendUID, final String friendNickName, String text, Observer callback) {
        //以"app:"开头的文本按小程序消息发送
        if (text.toLowerCase().startsWith("app:")){
            // The "app:" check ignores case, but the name after it is matched case-sensitively. A
            // null text throws at toLowerCase.
            boolean hasApplet = false;
            // split(":") drops trailing empty parts. "app:weather" gives ["app","weather"] and
            // selects "weather". "app:" gives ["app"] and "app:a:b" gives three parts; both leave
            // appletString empty and end in the toast below.
            String[] strings = text.split(":");
            String appletString = "";
            //指定小程序
            if (strings.length == 2){
                appletString = strings[1];
            }
            if (!TextUtils.isEmpty(appletString)){
                List<AppletListBean> data = AppletListHolder.getApplets();
                // The first applet whose id or name equals the requested string wins. The break
                // stops the loop, so only one applet is sent even if several match.
                if (data.size() > 0){
                    for (AppletListBean applet : data) {
                        String appletId = applet.appletId;
                        String appletName = applet.appletName;
                        if (appletId.equals(appletString) || appletName.equals(appletString)){
                            hasApplet = true;
                            // The applet card copies the holder entry's fields and also carries
                            // friendUID.
                            AppletMeta appletMeta = new AppletMeta(friendUID, appletId, appletName, applet.appletTitle, applet.appletImage, applet.appletUrl);
                            final String fingerPrint = Protocal.genFingerPrint();

                            Observer _callback = new Observer() {
                                @Override
                                public void update(Observable observable, Object data) {
                                    GuestMessageReceiver.saveMessage(taskExeActivity, friendUID, MessageExt.createChatMsgEntity_OUTGO_APPLET(appletMeta, fingerPrint));
                                    if (callback != null)
                                        callback.update(null, null);
                                }
                            };

                            doSend(taskExeActivity, CMsgType.TYPE_APPLET, friendUID, friendNickName, new Gson().toJson(appletMeta), fingerPrint, _callback);
                            break;
                        }
                    }
                }
            }

            // Shown when nothing was sent: an empty name, an empty applet list, or no match.
            if (!hasApplet){
                WidgetUtils.showToast(taskExeActivity, "暂无此小程序");
            }

        }else {
            // Plain text is sent as the raw string, not JSON. The outgoing text entity is saved
            // with the same fingerprint only after success.
            final String fingerPrint = Protocal.genFingerPrint();
            String finalText = text;
            // The lambda serves as the Observer wrapper, the same as the anonymous classes in the
            // other methods.
            doSend(taskExeActivity, MsgType.TYPE_TEXT, friendUID, friendNickName, finalText, fingerPrint, (observable, o) -> {
                GuestMessageReceiver.saveMessage(taskExeActivity, friendUID, MessageExt.createChatMsgEntity_OUTGO_TEXT(finalText, fingerPrint));
                if (callback != null)
                    callback.update(null, null);
            });
        }
    }

    /**
     * 临时聊天中的发送消息撤回指令。
     *
     */
    public static void sendRevoke(Activity taskExeActivity, String oldMessageFpToRevoke, final String friendUID, final String friendNickName, final RevokedMeta revokeMeta, final Observer callback) {
        // Revoke reuses the old message's fingerprint as the protocol fingerprint instead of a new
        // one, sends RevokedMeta JSON as content, and stores nothing here.
        Observer _callback = new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                if (callback != null)
                    callback.update(null, null);
            }
        };

        doSend(taskExeActivity, MsgType.TYPE_REVOKE, friendUID, friendNickName, new Gson().toJson(revokeMeta), oldMessageFpToRevoke, _callback);
    }

    /**
     * 临时聊天中的发送短视频消息。
     *
     */
    public static void sendShortVideo(Activity taskExeActivity, final String friendUID, final String friendNickName, final FileMeta fileMeta, String fingerPrint, final Observer callback) {
        // Like sendFile, the fingerprint comes from the caller and nothing is stored here.
        Observer _callback = new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                if (callback != null)
                    callback.update(null, null);
            }
        };

        doSend(taskExeActivity, MsgType.TYPE_SHORTVIDEO, friendUID, friendNickName, new Gson().toJson(fileMeta), fingerPrint, _callback);
    }

    private static int sendRaw(Context ctx, int feedbackType, String friendFingerprint, String friendNickName, boolean offlineSign, String friendFingerPrint) {
        // Coming from doSend, friendNickName holds the serialized content and friendFingerPrint
        // holds the protocol fingerprint.
        MsgBody4Guest wmb = buildGuestBody(ctx, feedbackType, friendFingerprint, friendNickName);
        return sendToServer(ctx, wmb, offlineSign, friendFingerPrint);
    }

    private static int sendToServer(Context ctx, MsgBody4Guest wmb, boolean offlineSign, String friendFingerPrint) {
        // Serializes the whole body to JSON and passes it with the fixed values "0" and 42; the
        // returned code is what doSend compares with 0.
        return ChatSendRequester.sendChatMessage(ctx, "0", new Gson().toJson(wmb), offlineSign, friendFingerPrint, 42);
    }

    /**
     * 临时聊天中的发送语音消息。
     *
     */
    public static void sendVoice(Activity taskExeActivity, final String friendUID, final String friendNickName, String voiceMsgContent, String fingerPrint, final Observer callback) {
        // Like sendImage, the voice content is passed as the raw string and nothing is stored
        // here.
        Observer _callback = new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                if (callback != null)
                    callback.update(null, null);
            }
        };

        doSend(taskExeActivity, MsgType.TYPE_VOICE, friendUID, friendNickName, voiceMsgContent, fingerPrint, _callback);
    }
}
