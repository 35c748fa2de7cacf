/*
 * Exposes a LinearLayout root through the ViewBinding interface. getRoot returns the rootView
 * field, and the class holds no child-view fields.
 */
package com.renvovan.rainbowchat.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * 修改群公告
 */
public final class GroupchatGroupinfoEditNoticeBinding implements ViewBinding {
    @NonNull
    private LinearLayout rootView;

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

}
