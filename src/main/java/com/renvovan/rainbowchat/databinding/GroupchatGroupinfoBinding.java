/*
 * Wraps a LinearLayout root for ViewBinding callers. getRoot returns the rootView field unchanged,
 * and the class has no factory methods.
 */
package com.renvovan.rainbowchat.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * 群聊天的群信息界面
 */
public final class GroupchatGroupinfoBinding implements ViewBinding {
    @NonNull
    private LinearLayout rootView;

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

}
