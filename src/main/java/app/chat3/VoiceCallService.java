package app.chat3;

import android.content.Context;

import app.chat.event.ChatSendRequester;

/**
 * 实时语音通话的信令发送.
 * <p>
 * 与视频通话（OutgoingMessageHelper.sendVideoCallRequest/sendVideoCallCancel/sendVideoCallReject）
 * 一样，信令包的内容是发送方的uid，
 * 接收方用 OutgoingMessageHelper.keepUid 取出；各指令的 typeu：
 * 31 语音通话请求，32 取消请求，33 同意请求，34 拒绝请求（主叫方收到后得到 code 0），35 结束通话。
 */
public class VoiceCallService {

	public static final int TYPE_VOICE_CALL_REQUEST = 31;
	public static final int TYPE_VOICE_CALL_CANCEL = 32;
	public static final int TYPE_VOICE_CALL_ACCEPT = 33;
	public static final int TYPE_VOICE_CALL_REJECT = 34;
	public static final int TYPE_VOICE_CALL_END = 35;

	/**
	 * 向好友发起实时语音通话请求.
	 *
	 * @param toUid   被叫方uid
	 * @param fromUid 本方uid
	 * @param qos     是否要求送达应答（QoS）
	 * @param extra   附加参数，小于0表示无（附加参数目前不随信令发送）
	 * @return 0 表示已发出
	 */
	public static int sendCallRequest(Context context, String toUid, String fromUid, boolean qos, int extra) {
		return ChatSendRequester.sendData(context, toUid, fromUid, qos, TYPE_VOICE_CALL_REQUEST);
	}

	/**
	 * 应答对方的实时语音通话请求.
	 *
	 * @param toUid   主叫方uid
	 * @param fromUid 本方uid
	 * @param accept  true 同意，false 拒绝
	 * @param extra   附加参数，小于0表示无（附加参数目前不随信令发送）
	 * @return 0 表示已发出
	 */
	public static int sendCallResponse(Context context, String toUid, String fromUid, boolean accept, int extra) {
		return ChatSendRequester.sendData(context, toUid, fromUid, true, accept ? TYPE_VOICE_CALL_ACCEPT : TYPE_VOICE_CALL_REJECT);
	}

	/**
	 * 主叫方取消尚未被应答的实时语音通话请求.
	 *
	 * @return 0 表示已发出
	 */
	public static int sendCancelRequest(Context context, String toUid, String fromUid) {
		return ChatSendRequester.sendData(context, toUid, fromUid, true, TYPE_VOICE_CALL_CANCEL);
	}

	/**
	 * 结束正在进行的实时语音通话（对方收到后结束其通话界面）.
	 *
	 * @return 0 表示已发出
	 */
	public static int sendEndCall(Context context, String toUid, String fromUid) {
		return ChatSendRequester.sendData(context, toUid, fromUid, true, TYPE_VOICE_CALL_END);
	}
}
