/*
 * Resends a stored outgoing message to a group by choosing a path from its message type. Text goes
 * back through ChatMessageSender.sendText as a resend, with the original fingerprint and the
 * caller's observer. Contact, applet, location, reply, at and red packet messages are sent again
 * via ChatMessageSender with a null observer, which gives them new fingerprints and new stored
 * entries. Image, voice, file and short-video messages are handed to their send processors with
 * Constants.TWO, and null or incoming messages and any other type only raise an alert.
 */
package app.chat.send;

import android.app.Activity;
import android.content.Context;

import com.selsatec.android.widget.WidgetUtils;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.Constants;
import com.renvovan.rainbowchat.im.dto.MsgType;
import com.renvovan.rainbowchat.logic.chat_root.CMsgType;
import com.renvovan.rainbowchat.logic.chat_root.model.ATMeta;
import com.renvovan.rainbowchat.logic.chat_root.model.AppletMeta;
import com.renvovan.rainbowchat.logic.chat_root.model.ContactMeta;
import com.renvovan.rainbowchat.logic.chat_root.model.FileMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.LocationMeta;
import com.renvovan.rainbowchat.logic.chat_root.model.Message;
import com.renvovan.rainbowchat.logic.chat_root.model.RedPakMeta;
import com.renvovan.rainbowchat.logic.chat_root.model.ReplyMeta;
import com.renvovan.rainbowchat.logic.chat_root.sendfile.SendFileProcessor;
import com.renvovan.rainbowchat.logic.chat_root.sendimg.PreviewAndSendActivity;
import com.renvovan.rainbowchat.logic.chat_root.sendshortvideo.SendShortVideoProcessor;
import com.renvovan.rainbowchat.logic.chat_root.sendvoice.SendVoiceProcessor;

import java.util.Observer;

/**
 * 消息重发逻辑实现类。
 */
public class MessageResender {
    /**
     * Each cast below relies on getTextObject holding the meta class that matches the message
     * type; a mismatched object would throw ClassCastException.
     */
    public static void resend(Activity activity, Message message, String gid, Observer observer) {
        if (message != null && message.isOutgoing())
        {
            switch (message.getMsgType()) {
                // Only this branch passes the observer and reuses the original fingerprint, so the
                // resent text is not stored a second time.
                case MsgType.TYPE_TEXT -> resendText(activity, gid, message.getText(), message.getFingerPrintOfProtocal(), observer);
                // Image and voice pass the stored text to their processors as the file path.
                case MsgType.TYPE_IMAGE -> resendImage(activity, gid, message.getText());
                case MsgType.TYPE_VOICE -> resendVoice(activity, gid, message.getText());
                // File and short-video resends pass the stored path and MD5 from the meta to their
                // processors.
                case MsgType.TYPE_FILE -> {
                    FileMeta fileMessageContent = (FileMeta) message.getTextObject();
                    resendFile(activity, gid, fileMessageContent.getFilePath(), fileMessageContent.getFileMd5());
                }
                case MsgType.TYPE_SHORTVIDEO -> {
                    FileMeta shortVideoMessageContent = (FileMeta) message.getTextObject();
                    resendShortVideo(activity, gid, shortVideoMessageContent.getFilePath(), shortVideoMessageContent.getFileMd5());
                }
                case MsgType.TYPE_CONTACT -> resendContact(activity, gid, (ContactMeta) message.getTextObject());
                case CMsgType.TYPE_APPLET -> resendApplet(activity, gid, (AppletMeta) message.getTextObject());
                case MsgType.TYPE_LOCATION -> resendLocation(activity, gid, (LocationMeta) message.getTextObject());
                case CMsgType.TYPE_REPLY_MSG -> resendReply(activity, gid, (ReplyMeta) message.getTextObject());
                case CMsgType.TYPE_AT_MSG -> resendAt(activity, gid, (ATMeta) message.getTextObject());
                case CMsgType.TYPE_RED_PAK -> resendRedPak(activity, gid, (RedPakMeta) message.getTextObject());
                // Types not listed, such as revoke or multi-image, get an alert naming the numeric
                // type, and nothing is sent.
                default -> WidgetUtils.showAlert(activity, activity.getResources().getString(R.string.general_prompt), "暂时不支持重发类型为" + message.getMsgType() + "的消息！");
            }
        } else {
            // Covers a null message and any incoming message, since only outgoing ones are resent.
            WidgetUtils.showAlert(activity, activity.getResources().getString(R.string.general_prompt), "数据不完整，无法进行消息重发！");
        }
    }

    private static void resendAt(Activity activity, String gid, ATMeta fileMeta) {
        ChatMessageSender.sendAtMessage(activity, gid, fileMeta, null);
    }

    private static void resendApplet(Activity activity, String gid, AppletMeta fileMeta) {
        ChatMessageSender.sendAppletMessage(activity, gid, fileMeta, null);
    }

    private static void resendContact(Activity activity, String gid, ContactMeta fileMeta) {
        ChatMessageSender.sendContact(activity, gid, fileMeta, null);
    }

    /**
     * The null third argument and Constants.TWO are passed unchanged to the processor; the
     * short-video resend uses the same call shape.
     */
    private static void resendFile(Context context, String gid, String filePath, String fileMd5) {
        SendFileProcessor.doSendLogic(context, gid, null, Constants.TWO, filePath, fileMd5);
    }

    private static void resendImage(Context context, String gid, String filePath) {
        PreviewAndSendActivity.sendImage(context, gid, Constants.TWO, filePath);
    }

    private static void resendLocation(Activity activity, String gid, LocationMeta fileMeta) {
        ChatMessageSender.sendLocation(activity, gid, fileMeta, null);
    }

    private static void resendRedPak(Activity activity, String gid, RedPakMeta redPakMeta) {
        ChatMessageSender.sendRedPak(activity, gid, redPakMeta, null);
    }

    private static void resendReply(Activity activity, String gid, ReplyMeta fileMeta) {
        ChatMessageSender.sendReply(activity, gid, fileMeta, null);
    }

    private static void resendShortVideo(Context context, String gid, String filePath, String fileMd5) {
        SendShortVideoProcessor.doSendLogic(context, gid, null, Constants.TWO, filePath, fileMd5);
    }

    private static void resendText(Activity activity, String gid, String text, String fp, Observer observer) {
        ChatMessageSender.sendText(activity, gid, text, fp, observer, true);
    }

    private static void resendVoice(Context context, String gid, String filePath) {
        SendVoiceProcessor.doSendLogic(context, gid, Constants.TWO, filePath);
    }
}
