/*
 * Implements ViewBinding around a LinearLayout root. Its only behaviour is getRoot, which returns
 * the held rootView field directly to callers.
 */
package com.renvovan.rainbowchat.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * 修改群用户昵称
 */
public final class GroupchatGroupinfoEditNicknameInGroupBinding implements ViewBinding {
    @NonNull
    private LinearLayout rootView;

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

}
