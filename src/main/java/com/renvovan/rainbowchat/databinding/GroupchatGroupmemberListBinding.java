/*
 * Implements ViewBinding for a LinearLayout root. getRoot returns the stored rootView field, and
 * the class offers no inflate or bind entry point.
 */
package com.renvovan.rainbowchat.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * 群聊天 群成员 查看群成员界面
 */
public final class GroupchatGroupmemberListBinding implements ViewBinding {
    @NonNull
    private LinearLayout rootView;

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

}
