/*
 * Implements ViewBinding for a FrameLayout-rooted view. getRoot returns the stored rootView field
 * directly and holds no references to child views.
 */
package com.renvovan.rainbowchat.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * 群聊聊天-消息列表界面
 */
public final class GroupchatChattingListViewBinding implements ViewBinding {
    @NonNull
    private FrameLayout rootView;

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

}
