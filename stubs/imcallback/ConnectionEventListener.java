/*
 * Stand-in for the IM client SDK: the connection event callback the app registers with
 * settings.AppSettings#setConnectionListener. All calls come on the main thread.
 */
package imcallback;

import net.x52im.mobileimsdk.server.protocal.s.PKickoutInfo;

/**
 * IM 连接事件回调（在主线程回调）.
 */
public interface ConnectionEventListener {

	/** 服务端对登录包的应答：0 表示登录成功，其它为错误码（连接失败时为 AppSettings.ERR_CONNECT_FAILED）. */
	void onLoginResult(int errorCode);

	/** 登录后连接意外断开（不含主动注销/释放和被踢）. */
	void onDisconnected(int errorCode);

	/** 被服务端踢下线，随后连接关闭. */
	void onKickout(PKickoutInfo kickoutInfo);
}
