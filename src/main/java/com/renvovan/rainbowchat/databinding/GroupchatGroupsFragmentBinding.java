/*
 * Implements ViewBinding for a LinearLayout root. getRoot returns the rootView field as stored,
 * and the class has no inflate or bind methods.
 */
package com.renvovan.rainbowchat.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * 我的群列表
 */
public final class GroupchatGroupsFragmentBinding implements ViewBinding {
    @NonNull
    private LinearLayout rootView;

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

}
