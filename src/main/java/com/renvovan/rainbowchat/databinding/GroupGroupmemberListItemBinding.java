/*
 * Wraps a LinearLayout root in the ViewBinding contract. getRoot hands back the held rootView
 * field as is, and the class has no lookups.
 */
package com.renvovan.rainbowchat.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * 群聊天 群成员 查看群成员界面 item
 */
public final class GroupGroupmemberListItemBinding implements ViewBinding {
    @NonNull
    private LinearLayout rootView;

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

}
