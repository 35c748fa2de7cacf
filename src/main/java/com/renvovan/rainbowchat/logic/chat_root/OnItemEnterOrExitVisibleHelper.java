package com.renvovan.rainbowchat.logic.chat_root;

/**
 * 聊天列表滚动时，列表项进入/离开可见区域的回调定义.
 */
public class OnItemEnterOrExitVisibleHelper {

    /**
     * 列表项可见状态变化的监听者.
     */
    public interface OnScrollStatusListener {
        /** 位置为position的列表项进入可见区域 */
        void onSelectEnterPosition(int position);

        /** 位置为position的列表项离开可见区域 */
        void onSelectExitPosition(int position);
    }
}
