/*
 * Wraps ImRequest.sendData so that every public entry point funnels into sendDataWithFingerPrint.
 * That method maps a null or empty receiver to "0", logs a warning on a non-zero code and returns
 * the code unchanged. send and sendData pass a null fingerprint, while sendChatMessage and
 * sendToServer pass the caller's.
 */
package app.chat.event;

import android.content.Context;

import app.util.AppLog;

import im.ImRequest;

/**
 * IM 数据发送请求：把 App 层的消息作为普通数据包（type=2）经 IM 通道发出.
 * <p>
 * 须在后台线程调用（会写 socket）. 返回码为 0 表示已发出，其它为失败码.
 * 接收者为空串时表示发给服务端（指令类消息），按协议以 "0" 发出.
 */
public class ChatSendRequester {
	private static final String TAG = ChatSendRequester.class.getSimpleName();

	/** 发送数据，指纹码自动生成. */
	public static int send(Context context, String toId, String dataContent, boolean QoS, int typeu) {
		return sendDataWithFingerPrint(context, toId, dataContent, QoS, null, typeu);
	}

	/** 发送数据，指纹码自动生成. */
	public static int sendData(Context context, String toId, String dataContent, boolean QoS, int typeu) {
		return sendDataWithFingerPrint(context, toId, dataContent, QoS, null, typeu);
	}

	/** 发送聊天消息，使用调用方给定的指纹码（与本地待决消息对应）. */
	public static int sendChatMessage(Context context, String toId, String dataContent, boolean QoS, String fingerPrint, int typeu) {
		return sendDataWithFingerPrint(context, toId, dataContent, QoS, fingerPrint, typeu);
	}

	/** 发给服务端由其转发（如群聊消息），使用调用方给定的指纹码. */
	public static int sendToServer(Context context, String toId, String dataContent, boolean QoS, String fingerPrint, int typeu) {
		return sendDataWithFingerPrint(context, toId, dataContent, QoS, fingerPrint, typeu);
	}

	/**
	 * 发送数据包.
	 *
	 * @param toId        接收者 uid；"0" 或空串表示服务端
	 * @param fingerPrint 指纹码，null 时自动生成
	 * @return 0 表示已发出
	 */
	public static int sendDataWithFingerPrint(Context context, String toId, String dataContent, boolean QoS, String fingerPrint, int typeu) {
		// Example: a toId of null or "" becomes "0", while "0" itself and any other uid pass
		// through as given.
		String to = (toId == null || toId.isEmpty()) ? "0" : toId;
		int code = ImRequest.getInstance().sendData(to, dataContent, QoS, fingerPrint, typeu);
		if (code != 0)
			AppLog.logWarn(TAG, "[typeu=" + typeu + "]发给" + to + "的数据发送失败，错误码=" + code);
		// A failure is only logged here, not thrown, so callers must still check the returned
		// code.
		return code;
	}
}
