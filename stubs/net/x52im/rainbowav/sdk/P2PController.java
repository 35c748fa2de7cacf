/*
 * Stand-in for the audio/video call SDK (net.x52im.rainbowav.sdk, not served): the call engine
 * that holds the listeners for call events.
 */
package net.x52im.rainbowav.sdk;

import net.x52im.rainbowav.sdk.iface.IReceiveEventListener;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 点对点通话引擎：登记/注销通话事件监听（本机不建立真实的音视频连接）。
 */
public class P2PController {

    private final CopyOnWriteArrayList<IReceiveEventListener> requestEventListeners = new CopyOnWriteArrayList<>();

    /** 登记通话事件监听（重复登记只算一次）. */
    public void registryRequestEventListener(IReceiveEventListener listener) {
        if (listener != null) {
            requestEventListeners.addIfAbsent(listener);
        }
    }

    public void unRegistryRequestEventListener(IReceiveEventListener listener) {
        requestEventListeners.remove(listener);
    }
}
