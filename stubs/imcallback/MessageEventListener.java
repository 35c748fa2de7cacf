/*
 * Stand-in for the IM client SDK: the data callback the app registers with
 * settings.AppSettings#setDataReceiver. All calls come on the main thread.
 */
package imcallback;

/**
 * 收到数据的回调（在主线程回调）.
 */
public interface MessageEventListener {

	/** 收到一个普通数据包（type=2）. */
	void onMessageReceived(String fingerPrintOfProtocal, String fromId, String dataContent, int typeu);

	/** 收到服务端的错误包（type=8）. */
	void onError(int errorCode, String errorMsg);
}
