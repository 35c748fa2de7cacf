/*
 * Builds Message2 chat entities for every supported message type, both for received content and
 * for content the current user sends, and turns stored message bodies back into one-line preview
 * text. Structured payloads such as contact, AT, applet, location, red packet, reply, mixed media,
 * file and short video are serialized to JSON with Gson and become the message body, while text,
 * image, voice, gift and system bodies are stored as given. prepareChatMessageData_incoming takes
 * a raw received payload and its type code, parses it and dispatches to the matching incoming
 * factory. parseMessageContentPreview goes the other way for list previews and hands revoke bodies
 * to getMessageContentPreviewForRevoked.
 */
package com.renvovan.rainbowchat.logic.chat_root.model;

import app.AppContext;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.Message2;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.im.dto.MsgType;
import com.renvovan.rainbowchat.im.dto.RevokedMeta;
import com.renvovan.rainbowchat.logic.chat_root.CMsgType;
import com.renvovan.rainbowchat.logic.chat_root.sendfile.ReceivedFileHelper;
import com.renvovan.rainbowchat.logic.chat_root.sendshortvideo.ReceivedShortVideoHelper;
import com.renvovan.rainbowchat.logic.chat_root.meta.LocationMeta;

import app.util.AppHelper;
import app.util.AppLog;

import java.io.File;
import java.text.MessageFormat;

import text.StringUtils;

/**
 * 会话消息实体的创建，以及消息内容预览文字的解析。
 */
public class MessageExt {

    /**
     * <b>说明</b>：生成一个名片的IM消息实体（收）。
     */
    public static Message2 createChatMsgEntity_INCOME_CONTACT(String uid, String friendUIDToContact, ContactMeta cardContent, long castTimeStamp){
        // A castTimeStamp of 0 or less means no usable sender time, so the local current time is
        // used instead; a positive value such as 5000 is kept as is. Every incoming factory below
        // applies this same rule.
        return new Message2(uid, friendUIDToContact
                , (castTimeStamp <= 0 ? AppHelper.getCurrentTimeMillis() : castTimeStamp)
                , new Gson().toJson(cardContent), MsgType.TYPE_CONTACT);
    }

    /**
     * <b>说明</b>：生成一个AT的IM消息实体（收）。
     */
    public static Message2 createChatMsgEntity_INCOME_AT(String uid, String myUIDToChatWith, ATMeta atContent, long castTimeStamp){
        // The AT payload is stored as Gson JSON under a CMsgType code, and
        // parseMessageContentPreview returns the body of this code unchanged.
        return new Message2(uid, myUIDToChatWith
                , (castTimeStamp <= 0 ? AppHelper.getCurrentTimeMillis() : castTimeStamp)
                , new Gson().toJson(atContent), CMsgType.TYPE_AT_MSG);
    }

    /**
     * <b>说明</b>：生成一个小程序的IM消息实体（收）。
     */
    public static Message2 createChatMsgEntity_INCOME_APPLET(String uid, String friendUIDToLocation, AppletMeta appletContent, long castTimeStamp){
        // parseMessageContentPreview does not read this JSON body; it shows a fixed localized
        // string for applet messages.
        return new Message2(uid, friendUIDToLocation
                , (castTimeStamp <= 0 ? AppHelper.getCurrentTimeMillis() : castTimeStamp)
                , new Gson().toJson(appletContent), CMsgType.TYPE_APPLET);
    }

    /**
     * <b>说明</b>：生成一个文件的IM消息实体（收）。
     */
    public static Message2 createChatMsgEntity_INCOME_FILE(String uid, String friendUIDToChatWith, FileMeta fileMeta, long castTimeStamp) {
        // Only the last path segment of the sender's file name is kept. For example, "docs/a.txt"
        // becomes "a.txt", so the saved path always ends in one plain name under the received-file
        // directory.
        String fileName = baseFileName(fileMeta.getFileName());

        // The name is appended with no separator of its own, so the directory string must already
        // end with one.
        String fileSavedFullPath = ReceivedFileHelper.getReceivedFileSavedDirHasSlash()+ fileName;
        // The local save path is set on fileMeta before serialization, and the JSON of the value
        // returned by setFilePath becomes the message body.
        return new Message2(uid, friendUIDToChatWith
                , (castTimeStamp <= 0 ? AppHelper.getCurrentTimeMillis() : castTimeStamp)
                , new Gson().toJson(fileMeta.setFilePath(fileSavedFullPath)), MsgType.TYPE_FILE);
    }

    /**
     * <b>说明</b>：生成一个收到的赠礼消息实体。
     * @param loginUid 本地用户即当前登录用户
     * @param friendUIDToChatWith 消息的交流目标UID（要么是群id，要么是用户uid）
     * @param desc 消息描述
     */
    public static Message2 createChatMsgEntity_INCOME_GIFT$FOR$GET(String loginUid, String friendUIDToChatWith, String desc, long castTimeStamp) {
        // The description is stored as the raw body, with no JSON wrapping, under TYPE_GIFT_GET.
        return new Message2(loginUid, friendUIDToChatWith
                , (castTimeStamp <= 0 ? AppHelper.getCurrentTimeMillis() : castTimeStamp), desc, MsgType.TYPE_GIFT_GET);
    }

    /**
     * <b>说明</b>：生成一个赠送的礼物消息实体。
     * @param loginUid 本地用户即当前登录用户
     * @param friendUIDToChatWith 消息的交流目标UID（要么是群id，要么是用户uid）
     * @param desc 消息描述
     */
    public static Message2 createChatMsgEntity_INCOME_GIFT$FOR$SEND(String loginUid, String friendUIDToChatWith, String desc, long castTimeStamp) {
        // Same as the gift-get factory, but the entity is typed TYPE_GIFT_SEND.
        return new Message2(loginUid, friendUIDToChatWith
                , (castTimeStamp <= 0 ? AppHelper.getCurrentTimeMillis() : castTimeStamp), desc, MsgType.TYPE_GIFT_SEND);
    }

    /**
     * <b>说明</b>：生成一个图片的IM消息实体（收）。
     */
    public static Message2 createChatMsgEntity_INCOME_IMAGE(String uid, String friendUIDToChatWith, String imageLocalPath, long castTimeStamp) {
        // The body is the image path string exactly as passed; parseMessageContentPreview never
        // reads it and shows only a bracketed image label.
        return new Message2(uid, friendUIDToChatWith
                , (castTimeStamp <= 0 ? AppHelper.getCurrentTimeMillis() : castTimeStamp), imageLocalPath, MsgType.TYPE_IMAGE);
    }

    /**
     * <b>说明</b>：生成一个位置的IM消息实体（收）。
     */
    public static Message2 createChatMsgEntity_INCOME_LOCATION(String uid, String friendUIDToLocation, LocationMeta locationContent, long castTimeStamp){
        // The location meta is stored as JSON, and parseMessageContentPreview later reads its
        // title back from this body.
        return new Message2(uid, friendUIDToLocation
                , (castTimeStamp <= 0 ? AppHelper.getCurrentTimeMillis() : castTimeStamp)
                , new Gson().toJson(locationContent), MsgType.TYPE_LOCATION);
    }

    /**
     * Stores the mixed image/video/text meta as JSON under TYPE_IMG_VIDEO_TEXT_MSG.
     * parseMessageContentPreview later reads its type field to choose the video or image label.
     */
    public static Message2 createChatMsgEntity_INCOME_Multi_TYPE(String uid, String myUIDToChatWith, MultiTypeMeta atContent, long castTimeStamp){
        return new Message2(uid, myUIDToChatWith
                , (castTimeStamp <= 0 ? AppHelper.getCurrentTimeMillis() : castTimeStamp)
                , new Gson().toJson(atContent), CMsgType.TYPE_IMG_VIDEO_TEXT_MSG);
    }

    /**
     * <b>说明</b>：生成一个红包的IM消息实体（收）。
     */
    public static Message2 createChatMsgEntity_INCOME_REDPAK(String uid, String friendUIDToLocation, RedPakMeta redPakMeta, long castTimeStamp){
        // Unlike the outgoing red packet factory, this one does not copy the wallet id into ex1;
        // the id is present only inside the JSON body.
        return new Message2(uid, friendUIDToLocation
                , (castTimeStamp <= 0 ? AppHelper.getCurrentTimeMillis() : castTimeStamp)
                , new Gson().toJson(redPakMeta), CMsgType.TYPE_RED_PAK);
    }

    /**
     * The reply meta is stored as JSON under TYPE_REPLY_MSG. The preview reads the text of its
     * target back out through getTo().
     */
    public static Message2 createChatMsgEntity_INCOME_REPLAY(String uid, String myUIDToChatWith, ReplyMeta replyMeta, long castTimeStamp){
        return new Message2(uid, myUIDToChatWith
                , (castTimeStamp <= 0 ? AppHelper.getCurrentTimeMillis() : castTimeStamp)
                , new Gson().toJson(replyMeta), CMsgType.TYPE_REPLY_MSG);
    }

    /**
     * A revoke has no chat target, so an empty string takes that slot. desc is the raw revoke
     * payload, which parseMessageContentPreview later splits and parses as a RevokedMeta.
     */
    public static Message2 createChatMsgEntity_INCOME_REVOKE(String uid, String desc,long castTimeStamp){
        return new Message2(uid, ""
                , (castTimeStamp <= 0 ? AppHelper.getCurrentTimeMillis() : castTimeStamp)
                , desc, MsgType.TYPE_REVOKE);
    }

    /**
     * <b>说明</b>：生成一个短视频的IM消息实体（收）。
     */
    public static Message2 createChatMsgEntity_INCOME_SHORTVIDEO(String uid, String friendUIDToChatWith, FileMeta fileMeta, long castTimeStamp) {
        // Built like the incoming file entity, but the name is joined to the short-video receive
        // directory and the entity is typed TYPE_SHORTVIDEO.
        String fileName = baseFileName(fileMeta.getFileName());
        String fileSavedFullPath = ReceivedShortVideoHelper.getReceivedShortVideoSavedDirHasSlash()+ fileName;
        return new Message2(uid, friendUIDToChatWith
                , (castTimeStamp <= 0 ? AppHelper.getCurrentTimeMillis() : castTimeStamp)
                , new Gson().toJson(fileMeta.setFilePath(fileSavedFullPath)), MsgType.TYPE_SHORTVIDEO);
    }

    /**
     * 取文件名中的最后一段（去掉其中的目录部分）。
     */
    private static String baseFileName(String fileName) {
        // A null name passes through as null rather than throwing.
        if (fileName == null)
            return null;
        // Backslashes are turned into '/' first, because java.io.File on Android splits only on
        // '/'. For example, "a\\b\\c.png" becomes "a/b/c.png", whose name is "c.png".
        String name = new File(fileName.replace('\\', '/')).getName();
        // getName can still return "." or "..", for example for "x/..". These become "_" and "__",
        // so the result never names the current or parent directory.
        if (".".equals(name) || "..".equals(name))
            name = name.replace('.', '_');
        return name;
    }

    /**
     * <b>说明</b>：生成一个收到的系统信息消息实体。
     */
    public static Message2 createChatMsgEntity_INCOME_SYSTEAMINFO(String uid, String info, long castTimeStamp) {
        // System info has no chat target, so an empty string fills that slot and info becomes the
        // body.
        return new Message2(uid, ""
                , (castTimeStamp <= 0 ? AppHelper.getCurrentTimeMillis() : castTimeStamp)
                , info, MsgType.TYPE_SYSTEM_INFO);
    }

    /**
     * Same shape as the system info factory, but typed with the CMsgType red-packet-received code.
     */
    public static Message2 createChatMsgEntity_INCOME_SYSTEAMINFO_RED_PAK_GET(String uid, String info, long castTimeStamp) {
        return new Message2(uid, ""
                , (castTimeStamp <= 0 ? AppHelper.getCurrentTimeMillis() : castTimeStamp)
                , info, CMsgType.TYPE_SYSTEM_INFO_RED_PAK_GET);
    }

    /**
     * Same shape again, with the other CMsgType red packet system code; the preview shows its body
     * as plain text.
     */
    public static Message2 createChatMsgEntity_INCOME_SYSTEAMINFO_RED_PAK_JL(String uid, String info, long castTimeStamp) {
        return new Message2(uid, ""
                , (castTimeStamp <= 0 ? AppHelper.getCurrentTimeMillis() : castTimeStamp)
                , info, CMsgType.TYPE_SYSTEM_INFO_RED_PAK_JL);
    }

    /**
     * <b>说明</b>：生成一个文字的IM消息实体（收）。
     */
    public static Message2 createChatMsgEntity_INCOME_TEXT(String uid, String friendUIDToChatWith, String text, long castTimeStamp) {
        // The plain text is the body, and the preview returns it unchanged.
        return new Message2(uid, friendUIDToChatWith
                , (castTimeStamp <= 0 ? AppHelper.getCurrentTimeMillis() : castTimeStamp)
                , text, MsgType.TYPE_TEXT);
    }

    /**
     * <b>说明</b>：生成一个语音的IM消息实体（收）。
     */
    public static Message2 createChatMsgEntity_INCOME_VOICE(String uid, String friendUIDToChatWith, String voiceLocalPath, long castTimeStamp){
        // The body is the voice path string as passed; the preview shows only a bracketed voice
        // label.
        return new Message2(uid, friendUIDToChatWith
                , (castTimeStamp <= 0 ? AppHelper.getCurrentTimeMillis() : castTimeStamp)
                , voiceLocalPath, MsgType.TYPE_VOICE);
    }

    /**
     * <b>说明</b>：生成一个名片的IM消息实体（发）。
     */
    public static Message2 createChatMsgEntity_OUTGO_CONTACT(ContactMeta cardContent, String fingerPrintOfProtocal){
        // Outgoing entities always use the current user id, the localized "me" string in the
        // second slot and the current time; no sender timestamp is involved.
        Message2 tmpchatMessageEntity = new Message2(AppHelper.getCurrentUserId(), AppContext.getContext().getString(R.string.text_me)
                , AppHelper.getCurrentTimeMillis(), new Gson().toJson(cardContent), MsgType.TYPE_CONTACT);
        // The fingerprint is not a constructor argument, so each outgoing factory sets it right
        // after construction.
        tmpchatMessageEntity.setFingerPrintOfProtocal(fingerPrintOfProtocal);
        return tmpchatMessageEntity;
    }

    /**
     * <b>说明</b>：生成一个AT对象的IM消息实体（发）。
     */
    public static Message2 createChatMsgEntity_OUTGO_AT(ATMeta atContent, String fingerPrintOfProtocal){
        Message2 tmpchatMessageEntity = new Message2(AppHelper.getCurrentUserId(), AppContext.getContext().getString(R.string.text_me)
                , AppHelper.getCurrentTimeMillis(), new Gson().toJson(atContent), CMsgType.TYPE_AT_MSG);
        tmpchatMessageEntity.setFingerPrintOfProtocal(fingerPrintOfProtocal);
        return tmpchatMessageEntity;
    }

    /**
     * <b>说明</b>：生成一个小程序的IM消息实体（发）。
     */
    public static Message2 createChatMsgEntity_OUTGO_APPLET(AppletMeta appletMeta, String fingerPrintOfProtocal){
        Message2 tmpchatMessageEntity = new Message2(AppHelper.getCurrentUserId(), AppContext.getContext().getString(R.string.text_me)
                , AppHelper.getCurrentTimeMillis(), new Gson().toJson(appletMeta), CMsgType.TYPE_APPLET);
        tmpchatMessageEntity.setFingerPrintOfProtocal(fingerPrintOfProtocal);
        return tmpchatMessageEntity;
    }

    public static Message2 createChatMsgEntity_OUTGO_FILE(FileMeta fileContent, String fingerPrintOfProtocal){
        // File, image, voice and short video use the six-argument constructor with
        // SendStatusSecondary.pending; the other outgoing factories use the five-argument form.
        Message2 tmpchatMessageEntity = new Message2(AppHelper.getCurrentUserId(), AppContext.getContext().getString(R.string.text_me)
                , AppHelper.getCurrentTimeMillis(), new Gson().toJson(fileContent), MsgType.TYPE_FILE, Message.SendStatusSecondary.pending);
        tmpchatMessageEntity.setFingerPrintOfProtocal(fingerPrintOfProtocal);
        return tmpchatMessageEntity;
    }

    /**
     * <b>说明</b>：生成一个已经收到的赠送的礼物消息实体。
     * @param desc 消息描述
     */
    public static Message2 createChatMsgEntity_OUTGO_GIFT$FOR$GET(String desc, String fingerPrintOfProtocal){
        // The description is the raw body under TYPE_GIFT_GET, built with the same sender fields
        // as the other outgoing factories.
        Message2 tmpchatMessageEntity = new Message2(AppHelper.getCurrentUserId(), AppContext.getContext().getString(R.string.text_me)
                , AppHelper.getCurrentTimeMillis(), desc, MsgType.TYPE_GIFT_GET);
        tmpchatMessageEntity.setFingerPrintOfProtocal(fingerPrintOfProtocal);
        return tmpchatMessageEntity;
    }

    /**
     * <b>说明</b>：生成一个赠送的礼物消息实体（发）。
     * @param desc 消息描述
     */
    public static Message2 createChatMsgEntity_OUTGO_GIFT$FOR$SEND(String desc, String fingerPrintOfProtocal){
        Message2 tmpchatMessageEntity = new Message2(AppHelper.getCurrentUserId(), AppContext.getContext().getString(R.string.text_me)
                , AppHelper.getCurrentTimeMillis(), desc, MsgType.TYPE_GIFT_SEND);
        tmpchatMessageEntity.setFingerPrintOfProtocal(fingerPrintOfProtocal);
        return tmpchatMessageEntity;
    }

    /**
     * <b>说明</b>：生成一个图片的IM消息实体（发）。
     */
    public static Message2 createChatMsgEntity_OUTGO_IMAGE(String imageContent, String fingerPrintOfProtocal)
    {
        // The entity starts with the secondary status pending, as the file, voice and short video
        // entities do.
        Message2 tmpchatMessageEntity = new Message2(AppHelper.getCurrentUserId(), AppContext.getContext().getString(R.string.text_me)
                , AppHelper.getCurrentTimeMillis(), imageContent, MsgType.TYPE_IMAGE, Message.SendStatusSecondary.pending);
        tmpchatMessageEntity.setFingerPrintOfProtocal(fingerPrintOfProtocal);

        // 内容已是网络地址时，直接设定发送状态
        if(imageContent.startsWith("http")) {
            // Both public status fields are overwritten, which replaces the pending state set by
            // the constructor. An "https" address also matches, because it starts with "http".
            tmpchatMessageEntity.sendStatus = Message.SendStatus.beReceived;
            tmpchatMessageEntity.sendStatusSecondary = Message.SendStatusSecondary.processOk;
        }

        return tmpchatMessageEntity;
    }

    /**
     * <b>说明</b>：生成一个位置IM消息实体（发）。
     */
    public static Message2 createChatMsgEntity_OUTGO_LOCATION(LocationMeta locationContent, String fingerPrintOfProtocal){
        // The location meta is stored as JSON under TYPE_LOCATION.
        Message2 tmpchatMessageEntity = new Message2(AppHelper.getCurrentUserId(), AppContext.getContext().getString(R.string.text_me)
                , AppHelper.getCurrentTimeMillis(), new Gson().toJson(locationContent), MsgType.TYPE_LOCATION);
        tmpchatMessageEntity.setFingerPrintOfProtocal(fingerPrintOfProtocal);
        return tmpchatMessageEntity;
    }

    /**
     * Serializes the mixed media meta under TYPE_IMG_VIDEO_TEXT_MSG. The _MULTI_IMG factory builds
     * an identical entity.
     */
    public static Message2 createChatMsgEntity_OUTGO_MULTI(MultiTypeMeta multiTypeContent, String fingerPrintOfProtocal){
        Message2 tmpchatMessageEntity = new Message2(AppHelper.getCurrentUserId(), AppContext.getContext().getString(R.string.text_me)
                , AppHelper.getCurrentTimeMillis(), new Gson().toJson(multiTypeContent), CMsgType.TYPE_IMG_VIDEO_TEXT_MSG);
        tmpchatMessageEntity.setFingerPrintOfProtocal(fingerPrintOfProtocal);
        return tmpchatMessageEntity;
    }

    /**
     * Identical to createChatMsgEntity_OUTGO_MULTI except that the QR-code-image flag is set to
     * true on the entity.
     */
    public static Message2 createChatMsgEntity_OUTGO_MULTI_FAKE(MultiTypeMeta multiTypeContent, String fingerPrintOfProtocal){
        Message2 tmpchatMessageEntity = new Message2(AppHelper.getCurrentUserId(), AppContext.getContext().getString(R.string.text_me)
                , AppHelper.getCurrentTimeMillis(), new Gson().toJson(multiTypeContent), CMsgType.TYPE_IMG_VIDEO_TEXT_MSG);
        tmpchatMessageEntity.setFingerPrintOfProtocal(fingerPrintOfProtocal);
        // This flag is the only thing that separates the _FAKE factories from their plain
        // versions.
        tmpchatMessageEntity.setQrCodeImage(true);
        return tmpchatMessageEntity;
    }

    /**
     * The body and fields are the same as in createChatMsgEntity_OUTGO_MULTI; nothing here depends
     * on the content being images.
     */
    public static Message2 createChatMsgEntity_OUTGO_MULTI_IMG(MultiTypeMeta multiTypeContent, String fingerPrintOfProtocal){
        Message2 tmpchatMessageEntity = new Message2(AppHelper.getCurrentUserId(), AppContext.getContext().getString(R.string.text_me)
                , AppHelper.getCurrentTimeMillis(), new Gson().toJson(multiTypeContent), CMsgType.TYPE_IMG_VIDEO_TEXT_MSG);
        tmpchatMessageEntity.setFingerPrintOfProtocal(fingerPrintOfProtocal);
        return tmpchatMessageEntity;
    }

    /**
     * Identical to createChatMsgEntity_OUTGO_MULTI_FAKE, including the QR-code-image flag.
     */
    public static Message2 createChatMsgEntity_OUTGO_MULTI_IMG_FAKE(MultiTypeMeta multiTypeContent, String fingerPrintOfProtocal){
        Message2 tmpchatMessageEntity = new Message2(AppHelper.getCurrentUserId(), AppContext.getContext().getString(R.string.text_me)
                , AppHelper.getCurrentTimeMillis(), new Gson().toJson(multiTypeContent), CMsgType.TYPE_IMG_VIDEO_TEXT_MSG);
        tmpchatMessageEntity.setFingerPrintOfProtocal(fingerPrintOfProtocal);
        tmpchatMessageEntity.setQrCodeImage(true);
        return tmpchatMessageEntity;
    }

    /**
     * <b>说明</b>：生成一个红包的IM消息实体（发）。
     */
    public static Message2 createChatMsgEntity_OUTGO_REDPAK(RedPakMeta redPakMeta, String fingerPrintOfProtocal){
        Message2 tmpchatMessageEntity = new Message2(AppHelper.getCurrentUserId(), AppContext.getContext().getString(R.string.text_me)
                , AppHelper.getCurrentTimeMillis(), new Gson().toJson(redPakMeta), CMsgType.TYPE_RED_PAK);
        tmpchatMessageEntity.setFingerPrintOfProtocal(fingerPrintOfProtocal);
        // The wallet id is copied into ex1, so it can be read without parsing the JSON body.
        // redPakMeta must not be null, because getWalletId is called on it.
        tmpchatMessageEntity.setEx1(redPakMeta.getWalletId());
        return tmpchatMessageEntity;
    }

    public static Message2 createChatMsgEntity_OUTGO_REPLY(ReplyMeta replyMeta, String fingerPrintOfProtocal){
        Message2 tmpchatMessageEntity = new Message2(AppHelper.getCurrentUserId(), AppContext.getContext().getString(R.string.text_me)
                , AppHelper.getCurrentTimeMillis(), new Gson().toJson(replyMeta), CMsgType.TYPE_REPLY_MSG);
        tmpchatMessageEntity.setFingerPrintOfProtocal(fingerPrintOfProtocal);
        return tmpchatMessageEntity;
    }



    /**
     * Short video starts with the secondary status pending, the same as the outgoing file entity.
     */
    public static Message2 createChatMsgEntity_OUTGO_SHORTVIDEO(FileMeta fileContent, String fingerPrintOfProtocal){
        Message2 tmpchatMessageEntity = new Message2(AppHelper.getCurrentUserId(), AppContext.getContext().getString(R.string.text_me)
                , AppHelper.getCurrentTimeMillis(), new Gson().toJson(fileContent), MsgType.TYPE_SHORTVIDEO, Message.SendStatusSecondary.pending);
        tmpchatMessageEntity.setFingerPrintOfProtocal(fingerPrintOfProtocal);
        return tmpchatMessageEntity;
    }

    /**
     * <b>说明</b>：生成一个文字的IM消息实体（发）。
     */
    public static Message2 createChatMsgEntity_OUTGO_TEXT(String text, String fingerPrintOfProtocal)
    {
        // Plain text is stored unchanged as the body under TYPE_TEXT.
        Message2 tmpchatMessageEntity = new Message2(AppHelper.getCurrentUserId(), AppContext.getContext().getString(R.string.text_me)
                , AppHelper.getCurrentTimeMillis(), text, MsgType.TYPE_TEXT);
        tmpchatMessageEntity.setFingerPrintOfProtocal(fingerPrintOfProtocal);
        return tmpchatMessageEntity;
    }

    /**
     * <b>说明</b>：生成一个语音的IM消息实体（发）。
     */
    public static Message2 createChatMsgEntity_OUTGO_VOICE(String voiceContent, String fingerPrintOfProtocal){
        // The voice body starts with the secondary status pending.
        Message2 tmpchatMessageEntity = new Message2(AppHelper.getCurrentUserId(), AppContext.getContext().getString(R.string.text_me)
                , AppHelper.getCurrentTimeMillis(), voiceContent, MsgType.TYPE_VOICE, Message.SendStatusSecondary.pending);
        tmpchatMessageEntity.setFingerPrintOfProtocal(fingerPrintOfProtocal);
        return tmpchatMessageEntity;
    }

    /**
     * <b>说明</b>：生成撤回消息在界面上预览显示的文字。
     *
     * @param revokMetaV 撤回消息的元数据
     * @return 预览显示的文字，context为null时返回空字符串
     */
    public static String getMessageContentPreviewForRevoked(Context context, RevokedMeta revokMetaV){
        if(context == null)
            return "";

        // This default text is the result whenever revokMetaV is null.
        String result = context.getString(R.string.chat_message_revoked_by_default);

        if(revokMetaV != null) {
            String uid = revokMetaV.getUid();
            String nickName = revokMetaV.getNickName();

            String beUid = revokMetaV.getBeUid();
            String beNickName = revokMetaV.getBeNickName();

            // The local user record decides whether the revoker and the owner of the revoked
            // message are shown as the current user.
            RosterElementEntity re = AppContext.getInstance().getLocalUserInfo();

            String sendStr = "";
            String receiveStr = "";

            // When the revoker uid matches the local user, sendStr becomes "你". Otherwise,
            // including when no local user record exists, the quoted nickname with a trailing
            // space is used.
            if(re != null && uid != null && uid.equals(re.getUser_uid())){
                sendStr = "你";
            }else{
                sendStr = "\"" + nickName + "\" ";
            }

            // The owner part is filled only when someone revoked another person's message. If
            // beUid equals uid, or either is null, receiveStr stays "".
            if(beUid != null && uid != null && !beUid.equals(uid)){
                if(re != null && beUid.equals(re.getUser_uid())){// 你的
                    receiveStr = "你的";
                }else {
                    // The suffix comes from the application context, not from the context
                    // parameter.
                    receiveStr = " \"" + beNickName + AppContext.getContext().getString(R.string.text_chat_your_de);
                }
            }

            // sendStr is argument 0 and receiveStr argument 1 of the resource pattern, which
            // MessageFormat fills in.
            result = MessageFormat.format(context.getString(R.string.chat_message_revoked_by_other_for_someone), sendStr, receiveStr);
        }

        return result;
    }

    /**
     * <b>说明</b>：按消息类型解析出消息内容在界面上预览显示的文字。
     *
     * @param text 消息内容
     * @param contentType 消息的类型
     * @return 预览显示的文字，text为null时返回空字符串
     */
    public static String parseMessageContentPreview(final Context context, String text, final int contentType)
    {
    	// A null text skips the whole switch and returns "" at the end, even for types that would
    	// show a fixed label.
    	if(text != null){
	        switch(contentType){
	            case MsgType.TYPE_IMAGE:
	                // Image, voice, short video, contact and gift previews show only a bracketed
	                // localized label and ignore the body.
	                return "[" + context.getString(R.string.general_image_desc) + "]";
	            case MsgType.TYPE_VOICE:
                    return "[" + context.getString(R.string.general_voice_desc) + "]";
	            case MsgType.TYPE_FILE:
	                try {
                        String target = text;
                        // The body may carry a prefix joined by the localized "say" string, and
                        // only the segment after its last occurrence is parsed. For example, "Tom"
                        // + say + "{json}" becomes "{json}". split treats that string as a regular
                        // expression.
                        if(!TextUtils.isEmpty(text) && text.contains(AppContext.getContext().getString(R.string.text_say))) {
                            String[] array = target.split(AppContext.getContext().getString(R.string.text_say));
                            target = array[array.length - 1];
                        }

                        // If FileMeta cannot be read, the label is shown without a file name, and
                        // any exception gives "".
                        FileMeta fm = FileMeta.fromJSON(target);
                        return "[" + context.getString(R.string.general_bigfile_desc) + "]"+ (fm!=null?" "+ fm.getFileName():"");
                    } catch (Exception e) {
                        return "";
                    }
                case MsgType.TYPE_SHORTVIDEO:
                    return "[" + context.getString(R.string.general_shortvideo_desc) + "]";
                case MsgType.TYPE_CONTACT:
                    return "[" + context.getString(R.string.general_contact_desc) + "]";
                case MsgType.TYPE_LOCATION:
                    LocationMeta pi = LocationMeta.fromJSON(text);
                    // The location title is appended directly after the bracket with no space, and
                    // only when StringUtils.isEmpty reports it non-empty.
                    String title = pi!=null&&!StringUtils.isEmpty(pi.getLocationTitle(),true)?pi.getLocationTitle():"";
                    return "[" + context.getString(R.string.general_location_desc) + "]"+ title;
                case CMsgType.TYPE_APPLET:
                    return AppContext.getContext().getString(R.string.text_chat_applet_text_t);
                case CMsgType.TYPE_RED_PAK:
                    return AppContext.getContext().getString(R.string.text_chat_red_p_text_t);
                    case CMsgType.TYPE_REPLY_MSG:
                        // The preview is the reply label followed by the text of the message being
                        // replied to; if the body does not parse, only the label is shown.
                        ReplyMeta replyMeta = ReplyMeta.fromJSON(text);
                        if (replyMeta != null) {
                            return AppContext.getContext().getString(R.string.text_chat_reply_msg_text_t) + replyMeta.getTo().getText();
                        } else {
                            return AppContext.getContext().getString(R.string.text_chat_reply_msg_text_t);
                        }
                    case CMsgType.TYPE_IMG_VIDEO_TEXT_MSG:
                        try {
                            String target = text;
                            // Same prefix stripping as in the file case: only the last segment
                            // after the "say" string is parsed as MultiTypeMeta.
                            if(!TextUtils.isEmpty(text) && text.contains(AppContext.getContext().getString(R.string.text_say))) {
                                String[] array = text.split(AppContext.getContext().getString(R.string.text_say));
                                target = array[array.length - 1];
                            }

                            MultiTypeMeta rt = MultiTypeMeta.fromJSON(target);
                            if (rt != null) {
                                // Type "1" gets the video label and "0" the image label, each
                                // followed by the caption. For example, type "1" with text "hi"
                                // gives "[video]hi"; any other type or a failed parse gives "".
                                String type = rt.getType();
                                if("1".equals(type)){
                                    return "[" + context.getString(R.string.general_video_desc) + "]" + rt.getText();
                                }
                                if("0".equals(type)){
                                    return "[" + context.getString(R.string.general_image_desc) + "]" + rt.getText();
                                }
                                return "";
                            } else {
                                return "";
                            }
                        } catch (Exception e) {
                            return "";
                        }

                    case MsgType.TYPE_GIFT_GET:
	                return "[" + context.getString(R.string.general_gift_get_desc) + "]";
                case MsgType.TYPE_GIFT_SEND:
                    return "[" + context.getString(R.string.general_gift_send_desc) + "]";
	            case MsgType.TYPE_TEXT:
	                // Plain text needs no parsing and is returned as is.
	                return text;
	            case MsgType.TYPE_REVOKE:
	            	if(!TextUtils.isEmpty(text))
	            	{
						String to =  text;
	            		// If the "say" string is absent, split returns a one-element array holding
	            		// the whole text, so the text passes through unchanged.
	            		String[] array = to.split(AppContext.getContext().getString(R.string.text_say));
	            		to = array[array.length-1];
	            		text = to;
	                }
	            	
					AppLog.logVerbose("rerrrr", "撤回消息内容是：" +  text);
	            	 // The parsed record goes to getMessageContentPreviewForRevoked, which falls
	            	 // back to the default revoke text when the record is null.
	            	 return MessageExt.getMessageContentPreviewForRevoked(context, RevokedMeta.fromJSON(text));
	            default:
	                // AT messages and the three system info codes show their raw body; every other
	                // unmatched code shows the localized unsupported-message string.
	                switch (contentType) {
                        case CMsgType.TYPE_AT_MSG:
                        case MsgType.TYPE_SYSTEM_INFO:
                        case CMsgType.TYPE_SYSTEM_INFO_RED_PAK_GET:
                        case CMsgType.TYPE_SYSTEM_INFO_RED_PAK_JL:
                            return text;
                        default:
                            return AppContext.getContext().getString(R.string.text_chat_no_support_text_t);
                    }
	        }
    	}
    	
    	return "";
    }
    
    /**
	 * <b>说明</b>：收到会话聊天消息后，按消息类型从原始消息内容中解析并生成消息实体。<br>
	 * 如：当收到一个名片消息时（messageType == 7），
	 * <code>fp</code>表示的就是消息中携带的名片json文本。
	 * <br><br>
	 * <b>注意：</b>此方法用于收到聊天消息后使用，而非发出消息前使用。
	 */
	public static Message2 prepareChatMessageData_incoming(String loginUserUid, String friendUIDToChatWith, String fp, Context context, long castTimeStamp, int messageType, String headUrl) {
		Message2 chatMessage = null;

		// Each payload type is parsed from fp into its meta object and rebuilt by the matching
		// incoming factory. Red packet, applet, AT, mixed, location and contact payloads are
		// parsed here without a try/catch.
		switch (messageType) {
		case MsgType.TYPE_TEXT:
			chatMessage = createChatMsgEntity_INCOME_TEXT(loginUserUid, friendUIDToChatWith, fp, castTimeStamp);
			break;
		case CMsgType.TYPE_APPLET:
			chatMessage = createChatMsgEntity_INCOME_APPLET(loginUserUid, friendUIDToChatWith, AppletMeta.fromJSON(fp), castTimeStamp);
			break;
		case CMsgType.TYPE_RED_PAK:
			chatMessage = createChatMsgEntity_INCOME_REDPAK(loginUserUid, friendUIDToChatWith, RedPakMeta.fromJSON(fp), castTimeStamp);
			break;
		case CMsgType.TYPE_AT_MSG:
				chatMessage = createChatMsgEntity_INCOME_AT(loginUserUid, friendUIDToChatWith, ATMeta.fromJSON(fp), castTimeStamp);
				break;
		case CMsgType.TYPE_IMG_VIDEO_TEXT_MSG:
			chatMessage = createChatMsgEntity_INCOME_Multi_TYPE(loginUserUid, friendUIDToChatWith, MultiTypeMeta.fromJSON(fp), castTimeStamp);
			break;
			case MsgType.TYPE_LOCATION:
				chatMessage = createChatMsgEntity_INCOME_LOCATION(loginUserUid, friendUIDToChatWith, LocationMeta.fromJSON(fp), castTimeStamp);
				break;
			case CMsgType.TYPE_REPLY_MSG:
				try {
					// Same "say" prefix stripping as in parseMessageContentPreview; only the last
					// segment is parsed as the reply JSON.
					if(!TextUtils.isEmpty(fp) && fp.contains(AppContext.getContext().getString(R.string.text_say))) {
						String[] array = fp.split(AppContext.getContext().getString(R.string.text_say));
						fp = array[array.length - 1];
					}

					ReplyMeta replyMeta = ReplyMeta.fromJSON(fp);
					// A reply body that parses to null is stored as a TYPE_TEXT message holding
					// the unsupported-message string, not as a reply.
					if (replyMeta == null) {
						String target = AppContext.getContext().getString(R.string.text_chat_no_support_text_t);
						chatMessage = createChatMsgEntity_INCOME_TEXT(loginUserUid, friendUIDToChatWith, target, castTimeStamp);
					}else {
						chatMessage = createChatMsgEntity_INCOME_REPLAY(loginUserUid, friendUIDToChatWith, replyMeta, castTimeStamp);
					}
				} catch (Exception e) {
					// 解析失败时按位置消息生成实体
					chatMessage = createChatMsgEntity_INCOME_LOCATION(loginUserUid, friendUIDToChatWith, LocationMeta.fromJSON(fp), castTimeStamp);
				}
				break;
			case MsgType.TYPE_REVOKE:
				// Revoke entities ignore friendUIDToChatWith and keep the raw fp as their body.
				chatMessage = createChatMsgEntity_INCOME_REVOKE(loginUserUid, fp, castTimeStamp);
				break;
			case MsgType.TYPE_IMAGE:
			chatMessage = createChatMsgEntity_INCOME_IMAGE(loginUserUid, friendUIDToChatWith, fp, castTimeStamp);
			break;
		case MsgType.TYPE_VOICE:
			chatMessage = createChatMsgEntity_INCOME_VOICE(loginUserUid, friendUIDToChatWith, fp, castTimeStamp);
			break;
                case MsgType.TYPE_FILE:
                    // The file and short-video factories read the file name, so content that
                    // FileMeta.fromJSON cannot parse is kept as a text message instead.
                    FileMeta fileFm = FileMeta.fromJSON(fp);
                    // In the fallback, the raw payload fp becomes the text body, so the message is
                    // stored as TYPE_TEXT.
                    chatMessage = fileFm == null ? createChatMsgEntity_INCOME_TEXT(loginUserUid, friendUIDToChatWith, fp, castTimeStamp)
                            : createChatMsgEntity_INCOME_FILE(loginUserUid, friendUIDToChatWith, fileFm, castTimeStamp);
                    break;
                case MsgType.TYPE_SHORTVIDEO:
                    FileMeta videoFm = FileMeta.fromJSON(fp);
                    // Same fallback as for files: an unparsable short video payload becomes a
                    // TYPE_TEXT message holding fp.
                    chatMessage = videoFm == null ? createChatMsgEntity_INCOME_TEXT(loginUserUid, friendUIDToChatWith, fp, castTimeStamp)
                            : createChatMsgEntity_INCOME_SHORTVIDEO(loginUserUid, friendUIDToChatWith, videoFm, castTimeStamp);
                    break;
                case MsgType.TYPE_CONTACT:
                    chatMessage = createChatMsgEntity_INCOME_CONTACT(loginUserUid, friendUIDToChatWith, ContactMeta.fromJSON(fp), castTimeStamp);
                    break;
                case MsgType.TYPE_GIFT_GET:
                    chatMessage = createChatMsgEntity_INCOME_GIFT$FOR$GET(loginUserUid, friendUIDToChatWith, fp, castTimeStamp);
                    break;
                case MsgType.TYPE_GIFT_SEND:
                    chatMessage = createChatMsgEntity_INCOME_GIFT$FOR$SEND(loginUserUid, friendUIDToChatWith, fp, castTimeStamp);
                    break;
                case MsgType.TYPE_SYSTEM_INFO:
                    // System info entities ignore friendUIDToChatWith, and the payload becomes the
                    // body unchanged.
                    chatMessage = createChatMsgEntity_INCOME_SYSTEAMINFO(loginUserUid, fp, castTimeStamp);
                    break;
                case CMsgType.TYPE_SYSTEM_INFO_RED_PAK_JL:
                    chatMessage = createChatMsgEntity_INCOME_SYSTEAMINFO_RED_PAK_JL(loginUserUid, fp, castTimeStamp);
                    break;
                case CMsgType.TYPE_SYSTEM_INFO_RED_PAK_GET:
                    chatMessage = createChatMsgEntity_INCOME_SYSTEAMINFO_RED_PAK_GET(loginUserUid, fp, castTimeStamp);
                    break;
                default:
                    // Unknown type codes produce a text message holding the unsupported-message
                    // string, and the original payload is not kept.
                    chatMessage = createChatMsgEntity_INCOME_TEXT(loginUserUid, friendUIDToChatWith
                            , AppContext.getContext().getString(R.string.text_chat_no_support_text_t),castTimeStamp);

        }

		// Every branch, including the reply catch block, assigns chatMessage, so it is non-null
		// here and each entity gets the head URL.
		chatMessage.setHeadUrl(headUrl);
		return chatMessage;
	}
}
