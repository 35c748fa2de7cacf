/*
 * Stand-in for the IM client SDK: the QoS callback the app registers with
 * settings.AppSettings#setQosListener (the app's ChatLoginListener is meant to implement it and
 * hand the calls to app.chat.event.QosAckHandler). All calls come on the main thread.
 */
package imcallback;

import net.x52im.mobileimsdk.server.protocal.Protocal;

import java.util.ArrayList;

/**
 * 消息送达保证（QoS）的回调（在主线程回调）.
 */
public interface QosEventListener {

	/** 重发后仍未收到应答的数据包（丢包）. 列表可由回调方修改. */
	void onMessagesLost(ArrayList<Protocal> lostMessages);

	/** 收到服务端对指纹码为 fingerPrint 的数据包的应答. */
	void onMessageAcked(String fingerPrint);
}
