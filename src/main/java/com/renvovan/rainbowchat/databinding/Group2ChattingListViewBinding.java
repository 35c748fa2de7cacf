/*
 * Implements ViewBinding for a FrameLayout root. getRoot returns the stored rootView field
 * directly, with no inflate or bind factory.
 */
package com.renvovan.rainbowchat.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * 群聊聊天-消息列表界面
 */
public final class Group2ChattingListViewBinding implements ViewBinding {
    @NonNull
    private FrameLayout rootView;

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

}
