/*
 * Receives QoS outcomes from the IM core, routes each one to QosAckHandler, then passes the raw
 * event to one optional observer. A lost batch goes to both the one-to-one and the group handler.
 * An acked fingerprint is tried as a one-to-one message, then a group message, then a revoke,
 * stopping at the first that claims it. If none claims it, the fingerprint is parked in
 * MessageCache.ACKED_BEFORE_GHOST. The observer receives either the lost list or the fingerprint
 * string as its update argument.
 */
package app.chat.event;

import android.content.Context;

import app.AppContext;
import app.alarm.MessageCache;

import app.util.AppLog;
import imcallback.QosEventListener;

import java.util.ArrayList;

import net.x52im.mobileimsdk.server.protocal.Protocal;

/**
 * IM 消息送达（QoS）回调监听器.
 * <p>
 * 由 ChatAppManager 注册到 IM 核心：对方收到消息的应答包到达、或消息被判定丢失时，
 * 交给 {@link QosAckHandler} 去匹配单聊/群聊的待决（ghost）消息并更新发送状态。
 */
public class ChatLoginListener implements QosEventListener {
	private static final String TAG = ChatLoginListener.class.getSimpleName();

	private final Context context;

	public ChatLoginListener(Context context) {
		this.context = context;
	}

	/**
	 * 消息未能送达（QoS 重传超时）时被调用：单聊与群聊的待决消息都标记为发送失败.
	 */
	public void onMessagesLost(ArrayList<Protocal> lostMessages) {
		if (lostMessages == null || lostMessages.isEmpty())
			return;
		AppLog.logDebug(TAG, "【QoS】收到系统的未实时送达事件通知，当前共有" + lostMessages.size() + "个包QoS保证机制结束，判定为【无法实时送达】！");
		// Both handlers get the whole list unsplit, so each must skip the entries that are not its
		// own.
		QosAckHandler.handleLostChatMessages(context, lostMessages);
		QosAckHandler.handleLostGroupMessages(context, lostMessages);
		notifyStatusObserver(lostMessages);
	}

	/**
	 * 对方已收到消息的应答到达时被调用：先按单聊匹配，匹配不到再按群聊匹配，再按撤回指令匹配；
	 * 都匹配不到时（应答先于消息的登记到达）记下，由 MessageCache 登记时补上.
	 */
	public void onMessageAcked(String theFingerPrint) {
		if (theFingerPrint == null)
			return;
		AppLog.logDebug(TAG, "【QoS】收到对方已收到消息事件的通知，fp=" + theFingerPrint);
		// The && chain short-circuits, so a fingerprint claimed by the chat handler is never tried
		// as a group message or a revoke.
		if (!QosAckHandler.ackChatMessage(context, theFingerPrint) && !QosAckHandler.ackGroupMessage(context, theFingerPrint)
				&& !AppContext.getChatAppManager().getRevokingManager().revokeEnd(context, theFingerPrint))
			MessageCache.ACKED_BEFORE_GHOST.add(theFingerPrint);
		notifyStatusObserver(theFingerPrint);
	}

	/** 消息发送状态变化的观察者（当前前台聊天界面），可为null */
	private java.util.Observer statusObserver = null;

	/**
	 * 设置消息发送状态变化（送达或丢失）的观察者，传null表示取消.
	 */
	public void setObserver(java.util.Observer observer) {
		this.statusObserver = observer;
	}

	private void notifyStatusObserver(Object data) {
		// Reading the field once into a local keeps a setObserver(null) between the check and the
		// call from causing a NullPointerException; the Observable argument is always null.
		java.util.Observer o = statusObserver;
		if (o != null)
			o.update(null, data);
	}
}
