/*
 * Exposes a LinearLayout root through ViewBinding. getRoot returns the held rootView field
 * unchanged, and the class has no factories or child fields.
 */
package com.renvovan.rainbowchat.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * 加入群界面
 */
public final class GroupchatJoinGroupActivityBinding implements ViewBinding {
    @NonNull
    private LinearLayout rootView;

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

}
