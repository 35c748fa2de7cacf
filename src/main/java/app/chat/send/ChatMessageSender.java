/*
 * Sends outgoing group chat messages of each kind and parses incoming group payloads from JSON.
 * Each public send method turns its content into a body string (plain text, or Gson JSON of a meta
 * object). It picks a fingerprint and wraps the caller's observer in one that may first save the
 * outgoing entity to ChatMessageStore. The public senders all funnel into sendGroupMessageAsync,
 * or sendGroupMessageWithoutNetwork for the fake multi-image case. That method checks group
 * membership, sends on an AsyncTask through buildGroupMsgBody, postGroupMessage and
 * ChatSendRequester, and runs the wrapped observer on the main thread only when the result code is
 * 0.
 */
package app.chat.send;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.selsatec.android.widget.WidgetUtils;
import com.google.gson.Gson;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.AppletListBean;
import com.renvovan.rainbowchat.bean.CMsgBody4Group;
import com.renvovan.rainbowchat.bean.GroupEntity2;
import com.renvovan.rainbowchat.bean.MsgBody4Group2;
import com.renvovan.rainbowchat.http.logic.dto.GroupEntity;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.im.dto.CMDBody4GroupNameChangedNotification;
import com.renvovan.rainbowchat.im.dto.MsgType;
import com.renvovan.rainbowchat.im.dto.RevokedMeta;
import com.renvovan.rainbowchat.logic.chat_root.CMsgType;
import com.renvovan.rainbowchat.logic.chat_root.model.ATMeta;
import com.renvovan.rainbowchat.logic.chat_root.model.AppletMeta;
import com.renvovan.rainbowchat.logic.chat_root.model.ContactMeta;
import com.renvovan.rainbowchat.logic.chat_root.model.FileMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.LocationMeta;
import com.renvovan.rainbowchat.logic.chat_root.model.MessageExt;
import com.renvovan.rainbowchat.logic.chat_root.model.MultiTypeMeta;
import com.renvovan.rainbowchat.logic.chat_root.model.RedPakMeta;
import com.renvovan.rainbowchat.logic.chat_root.model.ReplyMeta;

import app.chat.event.ChatSendRequester;

import app.AppHolder;

import app.util.AppHelper;
import app.util.AppLog;
import app.util.AppletListHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import net.x52im.mobileimsdk.server.protocal.Protocal;

import app.alarm.AlarmManager;
import app.alarm.GroupListManager;

/**
 * 发送消息逻辑的辅助工具类。
 */
public class ChatMessageSender {
    /**
     * Log tag used by the membership log line and the send-failure debug line in both async
     * senders.
     */
    private static final String TAG = "j";

    /**
     * 异步发送一条文本消息。
     *
     * @param defaultEmptyChater
     * @param toGid
     * @param text
     * @param msgFingerPrint
     * @param compObserver  观察者，用作发送动作执行后的处理。传入null表示不关注发送结果
     * @param isResend true表示“当前发送只是执行一次非正式发送且这一次发送是失败的， 所以本次失败的发送不需要保存到好友消息列表中”
     *             ，为false时表示“本次发送是正常的发送动作，不管成败 都需要保存到好友消息列表中”
     */
    public static void sendText(final Activity defaultEmptyChater, final String toGid, final String text, final String msgFingerPrint
            , final Observer compObserver, final boolean isResend) {

        // Text starting with "app:" in any letter case is treated as a request to share an applet
        // rather than plain text; the rest of this branch looks the key up in the locally held
        // applet list.
        if (text.toLowerCase().startsWith("app:")) {
            boolean appExist = false;
            // The split is done on the original text, so only exactly one colon yields a key.
            // "app:news" gives ["app","news"] and the key "news", and "APP:News" gives "News".
            // "app:" or "app:a:b" leave the key empty and end at the not-found toast.
            String[] split = text.split(":");
            String appKey = "";
            if (split.length == 2)
                appKey = split[1];
            if (!TextUtils.isEmpty(appKey)) {
                List<AppletListBean> appletsList = AppletListHolder.getApplets();
                if (appletsList.size() > 0) {
                    for (AppletListBean appletListBean : appletsList) {
                        String id = appletListBean.appletId;
                        String name = appletListBean.appletName;

                        // A key matches either the applet id or its display name; the first match
                        // in list order wins and the break stops after one send.
                        if (id.equals(appKey) || name.equals(appKey)) {
                            AppletMeta meta = new AppletMeta(toGid, id, name, appletListBean.appletTitle, appletListBean.appletImage, appletListBean.appletUrl);
                            // A resend reuses the caller's fingerprint so the message keeps its
                            // identity; a fresh send gets a newly generated one, which is also the
                            // fingerprint of the stored entity.
                            String gfp = isResend ? msgFingerPrint : Protocal.genFingerPrint();
                            // Runs only after the send reports code 0. It stores the outgoing
                            // applet entity unless this is a resend, then notifies the caller. On
                            // failure neither step happens.
                            Observer compObserver_new = (Observable observable, Object data) ->
                            {
                                // 如果是重发，不需要保存到好友聊天记录里
                                if (!isResend) {
                                    ChatMessageStore.addChatMessage(defaultEmptyChater, toGid, MessageExt.createChatMsgEntity_OUTGO_APPLET(meta, gfp));
                                }

                                if (compObserver != null) {
                                    compObserver.update(null, null);
                                }
                            };
                            // The applet goes out as an applet-type message whose body is the Gson
                            // JSON of the meta, not the typed text.
                            sendGroupMessageAsync(defaultEmptyChater, toGid, CMsgType.TYPE_APPLET, new Gson().toJson(meta), gfp, compObserver_new);
                            appExist = true;
                            break;
                        }
                    }
                }
            }
            // appExist stays false when the key is empty, the applet list is empty or nothing
            // matches; then nothing is sent and compObserver is never called.
            if (!appExist)
                WidgetUtils.showToast(defaultEmptyChater, "暂无此小程序");
        } else {
            // Same fingerprint rule as the applet branch.
            String gfp = isResend ? msgFingerPrint : Protocal.genFingerPrint();

            // Plain text goes out as a text message. The wrapper saves the outgoing text entity
            // only for non-resends and only once the send succeeds, so a failed send leaves no
            // entry from here.
            sendGroupMessageAsync(defaultEmptyChater, toGid, MsgType.TYPE_TEXT, text, gfp, new Observer() {
                @Override
                public void update(Observable observable, Object data) {

                    // 如果是重发，不需要保存到好友聊天记录里
                    if (!isResend) {
                        ChatMessageStore.addChatMessage(defaultEmptyChater, toGid, MessageExt.createChatMsgEntity_OUTGO_TEXT(text, gfp));
                    }

                    if (compObserver != null) {
                        compObserver.update(null, null);
                    }
                }
            });
        }
    }

    /**
     * Sends an image message whose body is the given text unchanged, under the caller's
     * fingerprint; the wrapper only forwards success to compObserver and stores nothing in
     * ChatMessageStore.
     */
    public static void sendImage(final Activity defaultEmptyChater, final String toGid, final String text, final String msgFingerPrint, final Observer compObserver) {
        sendGroupMessageAsync(defaultEmptyChater, toGid, MsgType.TYPE_IMAGE, text, msgFingerPrint, new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                if (compObserver != null)
                    compObserver.update(null, null);
            }
        });
    }

    /**
     * Same as sendImage but sent with the voice message type.
     */
    public static void sendVoice(final Activity defaultEmptyChater, final String toGid, final String text, final String msgFingerPrint, final Observer compObserver) {
        sendGroupMessageAsync(defaultEmptyChater, toGid, MsgType.TYPE_VOICE, text, msgFingerPrint, new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                if (compObserver != null)
                    compObserver.update(null, null);
            }
        });
    }

    /**
     * 发送一个文件消息。
     *
     * @param toGid
     * @param fileMessageContent
     * @param fileMessageFingerPrint
     */
    public static void sendFile(final Activity defaultEmptyChater, final String toGid, final FileMeta fileMessageContent, final String fileMessageFingerPrint, final Observer compObserver) {
        // Unlike the location or contact senders, this wrapper stores nothing and only forwards
        // success; the file meta goes out as Gson JSON under the caller's fingerprint.
        Observer compObserver_new = new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                if (compObserver != null)
                    compObserver.update(null, null);
            }

        };// ~ new Observer()
        sendGroupMessageAsync(defaultEmptyChater, toGid, MsgType.TYPE_FILE
                , new Gson().toJson(fileMessageContent), fileMessageFingerPrint, compObserver_new);
    }

    /**
     * 发送一条短视频消息。
     *
     * @param defaultEmptyChater
     * @param toGid
     * @param shortVideoMessageContent
     * @param shortVideoMessageFingerPrint
     * @param compObserver
     */
    public static void sendShortVideo(final Activity defaultEmptyChater, final String toGid, final FileMeta shortVideoMessageContent, final String shortVideoMessageFingerPrint, final Observer compObserver) {
        // Same pattern as sendFile, with the short-video message type.
        Observer compObserver_new = new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                if (compObserver != null)
                    compObserver.update(null, null);
            }
        };// ~ new Observer()
        sendGroupMessageAsync(defaultEmptyChater, toGid, MsgType.TYPE_SHORTVIDEO
                , new Gson().toJson(shortVideoMessageContent), shortVideoMessageFingerPrint, compObserver_new);
    }

    /**
     * 发送一条位置消息。
     *
     * @param defaultEmptyChater
     * @param toGid
     * @param locationMessageContent
     * @param compObserver
     */
    public static void sendLocation(final Activity defaultEmptyChater, final String toGid, final LocationMeta locationMessageContent, final Observer compObserver) {
        // Each call makes a new fingerprint, so sending the same location twice yields two
        // distinct messages and two stored entities.
        final String locationMessageFingerPrint = Protocal.genFingerPrint();
        Observer compObserver_new = new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                // The outgoing entity is stored only after a code 0 result and before the caller
                // is notified, so the caller's observer can rely on it being saved.
                ChatMessageStore.addChatMessage(defaultEmptyChater, toGid, MessageExt.createChatMsgEntity_OUTGO_LOCATION(locationMessageContent, locationMessageFingerPrint));

                if (compObserver != null)
                    compObserver.update(null, null);
            }
        };// ~ new Observer()
        sendGroupMessageAsync(defaultEmptyChater, toGid, MsgType.TYPE_LOCATION
                , new Gson().toJson(locationMessageContent), locationMessageFingerPrint, compObserver_new);
    }

    /**
     * 发送一条名片消息。
     *
     * @param defaultEmptyChater
     * @param toGid
     * @param contactMessageContent
     * @param compObserver
     */
    public static void sendContact(final Activity defaultEmptyChater, final String toGid, final ContactMeta contactMessageContent, final Observer compObserver) {
        // Same flow as sendLocation: new fingerprint, store on success, then notify; the contact
        // meta travels as Gson JSON.
        final String contactMessageFingerPrint = Protocal.genFingerPrint();
        Observer compObserver_new = new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                ChatMessageStore.addChatMessage(defaultEmptyChater, toGid, MessageExt.createChatMsgEntity_OUTGO_CONTACT(contactMessageContent, contactMessageFingerPrint));

                if (compObserver != null)
                    compObserver.update(null, null);
            }
        };// ~ new Observer()
        sendGroupMessageAsync(defaultEmptyChater, toGid, MsgType.TYPE_CONTACT
                , new Gson().toJson(contactMessageContent), contactMessageFingerPrint, compObserver_new);
    }

    /**
     * 发送一条@消息。
     *
     * @param defaultEmptyChater
     * @param toGid
     * @param atMessageContent
     * @param compObserver
     */
    public static void sendAtMessage(final Activity defaultEmptyChater, final String toGid, final ATMeta atMessageContent, final Observer compObserver) {
        // Same flow as sendLocation, sent with the at-message type and stored as an outgoing at
        // entity.
        final String atMessageFingerPrint = Protocal.genFingerPrint();
        Observer compObserver_new = new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                ChatMessageStore.addChatMessage(defaultEmptyChater, toGid, MessageExt.createChatMsgEntity_OUTGO_AT(atMessageContent, atMessageFingerPrint));

                if (compObserver != null)
                    compObserver.update(null, null);
            }
        };// ~ new Observer()
        sendGroupMessageAsync(defaultEmptyChater, toGid, CMsgType.TYPE_AT_MSG
                , new Gson().toJson(atMessageContent), atMessageFingerPrint, compObserver_new);
    }

    /**
     * 发送一条小程序消息。
     *
     * @param defaultEmptyChater
     * @param toGid
     * @param appletMeta
     * @param compObserver
     */
    public static void sendAppletMessage(final Activity defaultEmptyChater, final String toGid, final AppletMeta appletMeta, final Observer compObserver) {
        // Same flow as sendLocation for an applet meta; unlike the applet path in sendText there
        // is no list lookup and no resend handling, so every call stores a new entity.
        final String appMessageFingerPrint = Protocal.genFingerPrint();
        Observer compObserver_new = new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                ChatMessageStore.addChatMessage(defaultEmptyChater, toGid, MessageExt.createChatMsgEntity_OUTGO_APPLET(appletMeta, appMessageFingerPrint));

                if (compObserver != null)
                    compObserver.update(null, null);
            }
        };// ~ new Observer()
        sendGroupMessageAsync(defaultEmptyChater, toGid, CMsgType.TYPE_APPLET
                , new Gson().toJson(appletMeta), appMessageFingerPrint, compObserver_new);
    }

    /**
     * 发送一条红包消息。
     *
     * @param defaultEmptyChater
     * @param toGid
     * @param redPakMeta
     * @param compObserver
     */
    public static void sendRedPak(final Activity defaultEmptyChater, final String toGid, final RedPakMeta redPakMeta, final Observer compObserver) {
        // Same flow as sendLocation for a red packet meta.
        final String appMessageFingerPrint = Protocal.genFingerPrint();
        Observer compObserver_new = new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                ChatMessageStore.addChatMessage(defaultEmptyChater, toGid, MessageExt.createChatMsgEntity_OUTGO_REDPAK(redPakMeta, appMessageFingerPrint));

                if (compObserver != null)
                    compObserver.update(null, null);
            }
        };// ~ new Observer()
        sendGroupMessageAsync(defaultEmptyChater, toGid, CMsgType.TYPE_RED_PAK
                , new Gson().toJson(redPakMeta), appMessageFingerPrint, compObserver_new);
    }

    /**
     * 发送一条回复消息。
     *
     * @param defaultEmptyChater
     * @param toGid
     * @param replyMeta
     * @param compObserver
     */
    public static void sendReply(final Activity defaultEmptyChater, final String toGid, final ReplyMeta replyMeta, final Observer compObserver) {
        final String appMessageFingerPrint = Protocal.genFingerPrint();
        // The group id is written into the meta before the JSON is built below, so both the sent
        // body and the stored entity carry the target group; this changes the caller's object.
        replyMeta.setGid(toGid);
        Observer compObserver_new = new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                ChatMessageStore.addChatMessage(defaultEmptyChater, toGid, MessageExt.createChatMsgEntity_OUTGO_REPLY(replyMeta, appMessageFingerPrint));

                if (compObserver != null)
                    compObserver.update(null, null);
            }
        };// ~ new Observer()
        sendGroupMessageAsync(defaultEmptyChater, toGid, CMsgType.TYPE_REPLY_MSG
                , new Gson().toJson(replyMeta), appMessageFingerPrint, compObserver_new);
    }

    /**
     * 发送一条撤回消息。
     *
     * @param defaultEmptyChater
     * @param msgFingerPrint
     * @param toGid
     * @param revokedMeta
     * @param compObserver
     */
    public static void sendRevoke(final Activity defaultEmptyChater, final String msgFingerPrint, final String toGid, final RevokedMeta revokedMeta, final Observer compObserver) {
        // Reuses the caller's fingerprint instead of generating one and stores nothing here; the
        // revoked meta is sent as Gson JSON.
        Observer compObserver_new = new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                if (compObserver != null)
                    compObserver.update(null, null);
            }
        };// ~ new Observer()
        sendGroupMessageAsync(defaultEmptyChater, toGid, MsgType.TYPE_REVOKE
                , new Gson().toJson(revokedMeta), msgFingerPrint, compObserver_new);
    }

    /**
     * 发送一条多图消息。
     *
     * @param defaultEmptyChater
     * @param toGid
     * @param multiImageMessageContent
     * @param compObserver
     */
    public static void sendMultiImage(final Activity defaultEmptyChater, final String toGid, final MultiTypeMeta multiImageMessageContent, final Observer compObserver) {
        // Same flow as sendLocation, with the image-video-text type and a multi-image outgoing
        // entity.
        final String multiImageMessageFingerPrint = Protocal.genFingerPrint();
        Observer compObserver_new = new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                ChatMessageStore.addChatMessage(defaultEmptyChater, toGid, MessageExt.createChatMsgEntity_OUTGO_MULTI_IMG(multiImageMessageContent, multiImageMessageFingerPrint));

                if (compObserver != null)
                    compObserver.update(null, null);
            }
        };// ~ new Observer()
        sendGroupMessageAsync(defaultEmptyChater, toGid, CMsgType.TYPE_IMG_VIDEO_TEXT_MSG
                , new Gson().toJson(multiImageMessageContent), multiImageMessageFingerPrint, compObserver_new);
    }


    /**
     * 发送一条多图消息（不经网络发送，仅在本地处理）。
     *
     * @param defaultEmptyChater
     * @param toGid
     * @param multiImageMessageContent
     * @param compObserver
     */
    public static void sendMultiImageFake(final Activity defaultEmptyChater, final String toGid, final MultiTypeMeta multiImageMessageContent, final Observer compObserver) {
        // Mirrors sendMultiImage but goes through sendGroupMessageWithoutNetwork, so nothing
        // reaches the server. The same membership check applies, and then the wrapper stores the
        // fake multi-image entity and notifies as if the send had succeeded.
        final String multiImageMessageFingerPrint = Protocal.genFingerPrint();
        Observer compObserver_new = new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                ChatMessageStore.addChatMessage(defaultEmptyChater, toGid, MessageExt.createChatMsgEntity_OUTGO_MULTI_IMG_FAKE(multiImageMessageContent, multiImageMessageFingerPrint));

                if (compObserver != null)
                    compObserver.update(null, null);
            }
        };// ~ new Observer()
        sendGroupMessageWithoutNetwork(defaultEmptyChater, toGid, CMsgType.TYPE_IMG_VIDEO_TEXT_MSG
                , new Gson().toJson(multiImageMessageContent), multiImageMessageFingerPrint, compObserver_new);
    }

    /**
     * 构建群聊消息体。
     */
    private static CMsgBody4Group buildGroupMsgBody(Context context, String fingerPrint, int msgType, String gid, String msg) {
        CMsgBody4Group cmsgBody = null;
        // With no local user the sender uid is passed as null and the block below is skipped,
        // leaving the profile and app fields unset.
        RosterElementEntity rosterElementEntity = AppHolder.getInstance().getLocalUserInfo();
        // The sender nickname for this group comes from GroupListManager, whether or not a local
        // user exists.
        cmsgBody = CMsgBody4Group.constructGroupChatMsgBody(msgType, rosterElementEntity != null ? rosterElementEntity.getUser_uid() : null, GroupListManager.getGroupMemberNickname(context, gid), gid, msg, fingerPrint);

        if (rosterElementEntity != null) {
            cmsgBody.setUed(AppHelper.getUserInfoJson());
            cmsgBody.setN(rosterElementEntity.getNickname());
            cmsgBody.setG(GroupListManager.getGroupName(gid));
            cmsgBody.setH(rosterElementEntity.getUserAvatarFileName());
            // Besides the user info JSON, nickname, group name and avatar file name, the body
            // carries a value held statically in AppHolder.
            cmsgBody.setQ(AppHolder.msgQ);
            // The app field is a small JSON map: "d" fixed to "0", "pm" the device model and "pv"
            // the OS release string.
            Map<String, String> map = new HashMap<>();
            map.put("d", "0");
            map.put("pm", Build.MODEL);
            map.put("pv", Build.VERSION.RELEASE);


            cmsgBody.setApp(new Gson().toJson(map));
        }

        return cmsgBody;
    }

    /**
     * 组装群聊消息体，并将之发给服务端。
     *
     * @param context
     * @param gfp
     * @param gid
     * @param msg
     * @return
     */
    private static int buildAndPostGroupMessage(Context context, int msgType, String gid, String msg, boolean QoS, String gfp)
    {
        // Builds and then posts; the returned code is whatever ChatSendRequester reports, and
        // callers treat 0 as success.
        CMsgBody4Group cmsgBody = buildGroupMsgBody(context, gfp, msgType, gid, msg);
        return postGroupMessage(context, cmsgBody, QoS, gfp);
    }

    /**
     * 组装messsage协议对象并发送给服务器。
     *
     * @param context
     * @param cmsgBody
     * @param gfp
     * @return
     */
    private static int postGroupMessage(Context context, CMsgBody4Group cmsgBody, boolean QoS, String gfp)
    {
        // The whole body object is serialized with Gson, and the fixed 44 is forwarded unchanged
        // as wantSend_what.
        String cmsgBodyStr = new Gson().toJson(cmsgBody);
        return postGroupJson(context, cmsgBodyStr, QoS, gfp, 44);
    }

    private static int postGroupJson(Context context, String jsonStr, boolean QoS, String gfp, int wantSend_what)
    {
        // Passes "0" as the second argument together with the QoS flag and fingerprint, and
        // returns the code as is.
        int code = ChatSendRequester.sendToServer(context, "0", jsonStr, QoS, gfp, wantSend_what);

        return code;
    }

    /**
     * 异步发送群聊消息，发送成功后回调观察者。
     */
    private static void sendGroupMessageAsync(final Activity defaultEmptyChater, final String toGid, final int msgType, final String text, final String msgFingerPrint, final Observer compObserver) {
        // 参数有效时
        if (text != null && text.length() > 0) {
            // 以下完成正式发送
            final GroupEntity ui = AppHolder.getInstance().getGroupsProvider().findGroupById(toGid);
            // Null or empty text skips everything silently, with no toast and no callback. The log
            // shows the target id and whether it is the world chat, which bypasses the membership
            // check below.
            AppLog.logInfo(TAG, "$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$toGid=" + toGid + ", GroupEntity.isWorldChat(toGid)=" + GroupEntity.isWorldChat(toGid));
            // A group missing from the local provider blocks the send with a warning toast, except
            // for the world chat.
            if (!GroupEntity.isWorldChat(toGid) && ui == null) {
                WidgetUtils.showToast(defaultEmptyChater, "您已不在该群组中，无法发送消息哦！", WidgetUtils.ToastType.WARN);
            } else {
                // doInBackground runs on a worker thread and does the blocking send; onPostExecute
                // runs on the main thread, so the observers and toasts run on the UI thread.
                new AsyncTask<Object, Integer, Integer>() {
                    // 观察者（用于在主线程中使用此异步任务的运行结果）
                    private Observer callback = null;

                    // The observer arrives as the single execute argument and is kept in a field
                    // for onPostExecute.
                    protected Integer doInBackground(Object... paramas) {
                        if (paramas != null)
                            callback = (Observer) paramas[0];

                        // QoS is always on here; type, group id, body and fingerprint pass through
                        // unchanged.
                        return sendGroupSync(defaultEmptyChater, msgType, toGid, text, msgFingerPrint);
                    }

                    protected void onPostExecute(Integer code) {
                        // 成功
                        if (code == 0) {
                            // Only code 0 calls the observer, which is where the public senders
                            // store their outgoing entity and notify their own caller.
                            if (callback != null)
                                callback.update(null, null);

                            // A group alarm entry is created for every group except the world
                            // chat, using the group's name and the message body.
                            if (!GroupEntity.isWorldChat(toGid))
                                AlarmManager.createGroupAlarm(defaultEmptyChater, msgType, toGid, ui.getG_name(), text);
                        }
                        // 失败
                        else {
                            // Any nonzero code is logged and shown as a generic send-error toast;
                            // the observer is not called, so no outgoing entity is stored.
                            AppLog.logDebug(TAG, "网络发送数据失败，错误码：code=" + code);
                            WidgetUtils.s(defaultEmptyChater, defaultEmptyChater.getString(R.string.chat_message_send_error), WidgetUtils.ToastType.ERROR);
                        }
                    }

                }.execute(compObserver);
            }
        }
    }

    /**
     * 不经网络发送的群聊消息处理，直接按发送成功处理。
     */
    private static void sendGroupMessageWithoutNetwork(final Activity defaultEmptyChater, final String toGid, final int msgType, final String text, final String msgFingerPrint, final Observer compObserver) {
        // 参数有效时
        if (text != null && text.length() > 0) {
            // Same empty-text and membership guards as sendGroupMessageAsync.
            final GroupEntity ui = AppHolder.getInstance().getGroupsProvider().findGroupById(toGid);

            AppLog.logInfo(TAG, "$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$toGid=" + toGid + ", GroupEntity.isWorldChat(toGid)=" + GroupEntity.isWorldChat(toGid));
            if (!GroupEntity.isWorldChat(toGid) && ui == null) {
                WidgetUtils.showToast(defaultEmptyChater, "您已不在该群组中，无法发送消息哦！", WidgetUtils.ToastType.WARN);
            } else {
                // Keeps the AsyncTask shape so the observer and the alarm still run on the main
                // thread after execute.
                new AsyncTask<Object, Integer, Integer>() {
                    // 观察者（用于在主线程中使用此异步任务的运行结果）
                    private Observer callback = null;

                    protected Integer doInBackground(Object... paramas) {
                        if (paramas != null)
                            callback = (Observer) paramas[0];

                        // No network call is made: the result is fixed at 0, so the success branch
                        // always runs.
                        return 0;
                    }

                    protected void onPostExecute(Integer code) {
                        // 成功
                        if (code == 0) {
                            if (callback != null)
                                callback.update(null, null);

                            if (!GroupEntity.isWorldChat(toGid))
                                AlarmManager.createGroupAlarm(defaultEmptyChater, msgType, toGid, ui.getG_name(), text);
                        }
                        // 失败
                        else {
                            AppLog.logDebug(TAG, "网络发送数据失败，错误码：code=" + code);
                            WidgetUtils.s(defaultEmptyChater, defaultEmptyChater.getString(R.string.chat_message_send_error), WidgetUtils.ToastType.ERROR);
                        }
                    }
                }.execute(compObserver);
            }
        }
    }

    /**
     * 同步发送群聊消息，返回发送结果码（0表示成功）。
     */
    private static int sendGroupSync(Context context, final int msgType, final String gid, final String msgBody, final String gfp) {
        // Blocks until the requester returns and is called from doInBackground; QoS is fixed to
        // true.
        int code = buildAndPostGroupMessage(context, msgType, gid, msgBody, true, gfp);
        return code;
    }

    /**
     * Converts a received group message JSON into MsgBody4Group2 and rewrites the types this
     * client does not render into a text message with a localized notice.
     */
    public static MsgBody4Group2 parseGroupChatMsg(String messageBody) {
        AppLog.logVerbose("parseGroupChatMsg_SERVER$TO$B_Message", "!!!!!!收到服务端发过来的群聊聊天信息：" + messageBody);

        MsgBody4Group2 oaccept = new Gson().fromJson(messageBody, MsgBody4Group2.class);

        // Any type outside the list below has its content replaced by the not-supported string and
        // its type set to text, so later code only sees the listed types.
        int ty = oaccept.getTy();
        // 不支持的消息类型按文本提示显示
        if (ty != MsgType.TYPE_TEXT && ty != MsgType.TYPE_IMAGE && ty != MsgType.TYPE_CONTACT && ty != MsgType.TYPE_FILE && ty != MsgType.TYPE_SHORTVIDEO && ty != MsgType.TYPE_REVOKE && ty != MsgType.TYPE_SYSTEM_INFO && ty != MsgType.TYPE_VOICE && ty != CMsgType.TYPE_REPLY_MSG
                && ty != CMsgType.TYPE_APPLET && ty != CMsgType.TYPE_AT_MSG && ty != CMsgType.TYPE_IMG_VIDEO_TEXT_MSG && ty != CMsgType.TYPE_MOVIE_MSG && ty != CMsgType.TYPE_RED_PAK && ty != CMsgType.TYPE_SYSTEM_INFO_RED_PAK_JL && ty != CMsgType.TYPE_SYSTEM_INFO_RED_PAK_GET) {
            oaccept.setM(AppHolder.getAppContext().getString(R.string.text_chat_no_support_text_t));
            oaccept
                    .setTy(MsgType.TYPE_TEXT);
        }
        // Red packets are also replaced by the notice when the default locale's language code is
        // "vi"; the check uses ty as read before any rewrite.
        if (ty == CMsgType.TYPE_RED_PAK && "vi".equals(Locale.getDefault().getLanguage())) {
            oaccept.setM(AppHolder.getAppContext().getString(R.string.text_chat_no_support_text_t));
            oaccept.setTy(MsgType.TYPE_TEXT);
        }

        return oaccept;
    }

    /**
     * Parses a group name change command straight from JSON with Gson; no fields are checked here.
     */
    public static CMDBody4GroupNameChangedNotification parseGroupNameChangedCmd(String messageBody) {
        AppLog.logVerbose("GMessageHelper", "!!!!!!收到服务端发过来的群聊指令gname_changed：" + messageBody);

        CMDBody4GroupNameChangedNotification oresult = new Gson().fromJson(messageBody, CMDBody4GroupNameChangedNotification.class);

        return oresult;
    }

    /**
     * Parses an invitation command into a group entity in the same way as the name change command.
     */
    public static GroupEntity2 parseGroupInvitedCmd(String messageBody) {
        AppLog.logVerbose("GMessageHelper", "!!!!!!收到服务端发过来的群聊指令be_invited：" + messageBody);

        GroupEntity2 oresult = new Gson().fromJson(messageBody, GroupEntity2.class);

        return oresult;
    }

}
