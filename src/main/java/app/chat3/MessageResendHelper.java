/*
 * Resends a failed outgoing one-to-one message by switching on its type and calling the matching
 * sender with friendUid and GlobalConstants.CM_TYPE_CHAT. Only the text branch passes the original
 * fingerprint and the observer. The other branches pass the stored text, file path and MD5, or
 * meta object, and the meta-based helpers receive null as their last argument. A null message, an
 * incoming message, or any type without a case only shows an alert.
 */
package app.chat3;

import android.app.Activity;

import com.selsatec.android.widget.WidgetUtils;
import com.renvovan.rainbowchat.GlobalConstants;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.im.dto.MsgType;
import com.renvovan.rainbowchat.logic.chat_root.CMsgType;
import com.renvovan.rainbowchat.logic.chat_root.meta.LocationMeta;
import com.renvovan.rainbowchat.logic.chat_root.model.ATMeta;
import com.renvovan.rainbowchat.logic.chat_root.model.AppletMeta;
import com.renvovan.rainbowchat.logic.chat_root.model.ContactMeta;
import com.renvovan.rainbowchat.logic.chat_root.model.FileMeta;
import com.renvovan.rainbowchat.logic.chat_root.model.Message;
import com.renvovan.rainbowchat.logic.chat_root.model.RedPakMeta;
import com.renvovan.rainbowchat.logic.chat_root.model.ReplyMeta;
import com.renvovan.rainbowchat.logic.chat_root.sendfile.SendFileProcessor;
import com.renvovan.rainbowchat.logic.chat_root.sendimg.PreviewAndSendActivity;
import com.renvovan.rainbowchat.logic.chat_root.sendshortvideo.SendShortVideoProcessor;
import com.renvovan.rainbowchat.logic.chat_root.sendvoice.SendVoiceProcessor;

import java.util.Observer;

/**
 * 好友聊天（一对一）中发送失败消息的重发：按消息类型交给对应的发送方法重新发出.
 * <p>
 * 与群聊的 app.chat.send.MessageResender 相同：文本消息沿用原指纹码重发并把结果通知 observer，
 * 其它类型通过正常的发送流程重新发出（生成新的指纹码，发送成功后另存一条记录）。
 */
public class MessageResendHelper {

    public static void reSend(Activity activity, Message message, String friendUid, Observer observer) {
        // Incoming messages are rejected as well as null ones, so only the user's own messages
        // reach the switch.
        if (message == null || !message.isOutgoing()) {
            WidgetUtils.showAlert(activity, activity.getResources().getString(R.string.general_prompt), "数据不完整，无法进行消息重发！");
            return;
        }
        switch (message.getMsgType()) {
            case MsgType.TYPE_TEXT:
                // This is the only branch that reuses the message's protocol fingerprint and
                // reports the result to the observer.
                OutgoingMessageHelper.sendTextOrApplet(activity, friendUid, message.getText(), message.getFingerPrintOfProtocal(), observer, true);
                break;
            case MsgType.TYPE_IMAGE:
                // For images and voice, the message text is handed on unchanged as the source
                // argument.
                PreviewAndSendActivity.sendImage(activity, friendUid, GlobalConstants.CM_TYPE_CHAT, message.getText());
                break;
            case MsgType.TYPE_VOICE:
                SendVoiceProcessor.doSendLogic(activity, friendUid, GlobalConstants.CM_TYPE_CHAT, message.getText());
                break;
            case MsgType.TYPE_FILE: {
                // The cast requires getTextObject to hold a FileMeta for this type. Any other
                // object throws ClassCastException, and a null one throws NullPointerException at
                // getFilePath.
                FileMeta fileMeta = (FileMeta) message.getTextObject();
                SendFileProcessor.doSendLogic(activity, friendUid, null, GlobalConstants.CM_TYPE_CHAT, fileMeta.getFilePath(), fileMeta.getFileMd5());
                break;
            }
            case MsgType.TYPE_SHORTVIDEO: {
                FileMeta videoMeta = (FileMeta) message.getTextObject();
                SendShortVideoProcessor.doSendLogic(activity, friendUid, null, GlobalConstants.CM_TYPE_CHAT, videoMeta.getFilePath(), videoMeta.getFileMd5());
                break;
            }
            case MsgType.TYPE_CONTACT:
                // Meta-typed messages are resent from the parsed object returned by getTextObject,
                // cast to the type that matches the case.
                OutgoingMessageHelper.sendContact(activity, friendUid, (ContactMeta) message.getTextObject(), null);
                break;
            case MsgType.TYPE_LOCATION:
                OutgoingMessageHelper.sendLocation(activity, friendUid, (LocationMeta) message.getTextObject(), null);
                break;
            // The APPLET, RED_PAK, REPLY_MSG and AT_MSG labels come from CMsgType. Their values
            // must differ from the MsgType labels, or the switch would not compile.
            case CMsgType.TYPE_APPLET:
                OutgoingMessageHelper.sendApplet(activity, friendUid, (AppletMeta) message.getTextObject(), null);
                break;
            case CMsgType.TYPE_RED_PAK:
                OutgoingMessageHelper.sendRedPak(activity, friendUid, (RedPakMeta) message.getTextObject(), null);
                break;
            case CMsgType.TYPE_REPLY_MSG:
                OutgoingMessageHelper.sendReply(activity, friendUid, (ReplyMeta) message.getTextObject(), null);
                break;
            case CMsgType.TYPE_AT_MSG:
                OutgoingMessageHelper.sendAt(activity, friendUid, (ATMeta) message.getTextObject(), null);
                break;
            default:
                // The alert quotes the raw numeric type.
                WidgetUtils.showAlert(activity, activity.getResources().getString(R.string.general_prompt), "暂时不支持重发类型为" + message.getMsgType() + "的消息！");
                break;
        }
    }
}
