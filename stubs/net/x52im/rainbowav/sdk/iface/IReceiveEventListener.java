/*
 * Stand-in for the audio/video call SDK (device SDK, not served): the call event callback.
 * Plain stand-in that lets the app's code run.
 */
package net.x52im.rainbowav.sdk.iface;

/**
 * 音视频通话事件回调：eventType 为事件码，peer 为对方账号，extra 为附带数据.
 */
public interface IReceiveEventListener {

	void onReceiveEvent(int eventType, long peer, byte[] extra);
}
