/*
 * Re-sends an existing outgoing message by reading its stored type and payload and handing them to
 * the matching send path. Text, applet, contact and location go through TempChatMessageSender with
 * no callback, so that path makes a new protocol fingerprint and stores a new outgoing entity on
 * success. Image, file, short video and voice go to their own processors together with
 * Constants.ONE. A message that is not outgoing, or whose type has no case, only produces an alert
 * on the given activity.
 */
package app.chat2;

import android.app.Activity;
import android.content.Context;

import com.selsatec.android.widget.WidgetUtils;
import com.renvovan.rainbowchat.Constants;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.im.dto.MsgType;
import com.renvovan.rainbowchat.logic.chat_root.CMsgType;
import com.renvovan.rainbowchat.logic.chat_root.model.AppletMeta;
import com.renvovan.rainbowchat.logic.chat_root.model.ContactMeta;
import com.renvovan.rainbowchat.logic.chat_root.model.FileMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.LocationMeta;
import com.renvovan.rainbowchat.logic.chat_root.model.Message;
import com.renvovan.rainbowchat.logic.chat_root.sendfile.SendFileProcessor;
import com.renvovan.rainbowchat.logic.chat_root.sendimg.PreviewAndSendActivity;
import com.renvovan.rainbowchat.logic.chat_root.sendshortvideo.SendShortVideoProcessor;
import com.renvovan.rainbowchat.logic.chat_root.sendvoice.SendVoiceProcessor;

/**
 * 消息重发的统一处理类。
 *
 */
public class MessageResender {

    //************************************* 以下属于消息重发逻辑的实现
    public static void resend(final Activity taskExeActivity, Message m, String friendUID, String friendNickname) {
        // A null message, or one not marked outgoing, is rejected before its type is read, so the
        // switch never sees null.
        if (m == null || !m.isOutgoing()) {
            WidgetUtils.showAlert(taskExeActivity, taskExeActivity.getResources().getString(R.string.general_prompt), "数据不完整，无法进行消息重发！");
            return;
        }

        int msgType = m.getMsgType();

        // The payload source depends on the type. Text, image and voice use the plain getText
        // string. Applet, contact, location, file and short video cast getTextObject to their meta
        // class, which throws ClassCastException if the stored object is of another class.
        switch (msgType) {
            case MsgType.TYPE_TEXT: //文本消息
                resendText(taskExeActivity, friendUID, friendNickname, m.getText());
                break;
            case MsgType.TYPE_IMAGE://图像消息
                resendImage(taskExeActivity, friendUID, m.getText());
                break;
            case CMsgType.TYPE_APPLET: //小程序
                resendApplet(taskExeActivity, friendUID, friendNickname, (AppletMeta) m.getTextObject());
                break;
            case MsgType.TYPE_CONTACT: //名片
                resendContact(taskExeActivity, friendUID, friendNickname, (ContactMeta) m.getTextObject());
                break;
            case MsgType.TYPE_FILE: //文件
                // Only the path and MD5 of the FileMeta are used. A null text object makes the
                // getFilePath call throw NullPointerException.
                FileMeta fileMeta = (FileMeta) m.getTextObject();
                resendFile(taskExeActivity, friendUID, friendNickname, fileMeta.getFilePath(), fileMeta.getFileMd5());
                break;
            case MsgType.TYPE_LOCATION://地理位置
                resendLocation(taskExeActivity, friendUID, friendNickname, (LocationMeta) m.getTextObject());
                break;
            case MsgType.TYPE_SHORTVIDEO://短视频消息
                // As with files, only the path and MD5 are sent again. Unlike image and voice, the
                // friend nickname is forwarded too.
                FileMeta videoMeta = (FileMeta) m.getTextObject();
                resendShortVideo(taskExeActivity, friendUID, friendNickname, videoMeta.getFilePath(), videoMeta.getFileMd5());
                break;
            case MsgType.TYPE_VOICE://语音消息
                resendVoice(taskExeActivity, friendUID, m.getText());
                break;
            default:
                // The alert shows the raw numeric type; a message of type 99 would read
                // "暂时不支持重发类型为99的消息！".
                WidgetUtils.showAlert(taskExeActivity, taskExeActivity.getResources().getString(R.string.general_prompt), "暂时不支持重发类型为" + m.getMsgType() + "的消息！");
                break;
        }
    }

    /**
     * 小程序消息重发。
     *
     */
    private static void resendApplet(Activity taskExeActivity, String friendUID, String friendNickName, AppletMeta content) {
        // With a null callback, the only effects the caller sees are TempChatMessageSender's own
        // save, alarm and toasts.
        TempChatMessageSender.sendApplet(taskExeActivity, friendUID, friendNickName, content, null);
    }

    /**
     * 名片消息重发。
     *
     */
    private static void resendContact(Activity taskExeActivity, String friendUID, String friendNickName, ContactMeta content) {
        TempChatMessageSender.sendContact(taskExeActivity, friendUID, friendNickName, content, null);
    }

    /**
     * 文件消息重发。
     *
     */
    private static void resendFile(Context ctx, final String friendUID, String friendNickName, String content, String fingerPrint) {
        // The MD5 from resend arrives in the parameter named fingerPrint and is passed to
        // SendFileProcessor in that position.
        SendFileProcessor.doSendLogic(ctx, friendUID, friendNickName, Constants.ONE, content, fingerPrint);
    }

    /**
     * 图像消息重发。
     *
     */
    private static void resendImage(Context ctx, String friendUID, String content) {
        // Image resend passes only the stored text content and target, without the nickname.
        PreviewAndSendActivity.sendImage(ctx, friendUID, Constants.ONE, content);
    }

    /**
     * 地理位置消息重发。
     *
     */
    private static void resendLocation(Activity taskExeActivity, String friendUID, String friendNickName, LocationMeta content) {
        TempChatMessageSender.sendLocation(taskExeActivity, friendUID, friendNickName, content, null);
    }

    /**
     * 短视频消息重发。
     *
     */
    private static void resendShortVideo(final Context context, final String friendUID, final String friendNickName, final String videoFilePath, final String videoFileMd5) {
        // The video path and MD5 come from the FileMeta cast in resend.
        SendShortVideoProcessor.doSendLogic(context, friendUID, friendNickName, Constants.ONE, videoFilePath, videoFileMd5);
    }

    /**
     * 文本消息重发。
     *
     */
    private static void resendText(Activity taskExeActivity, String friendUID, String friendNickName, String content) {
        // The text goes through sendText, so a stored text starting with "app:" is treated as an
        // applet request again.
        TempChatMessageSender.sendText(taskExeActivity, friendUID, friendNickName, content, null);
    }

    /**
     * 语音消息重发。
     *
     */
    private static void resendVoice(final Context ctx, final String friendUID, String content) {
        // Voice resend passes the stored text content as the voice payload, again without a
        // nickname.
        SendVoiceProcessor.doSendLogic(ctx, friendUID, Constants.ONE, content);
    }

}
