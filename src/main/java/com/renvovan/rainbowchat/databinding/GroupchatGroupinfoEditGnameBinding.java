/*
 * Satisfies ViewBinding for a LinearLayout root. getRoot hands back the rootView field as stored,
 * and no child views are bound.
 */
package com.renvovan.rainbowchat.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * 修改群名称
 */
public final class GroupchatGroupinfoEditGnameBinding implements ViewBinding {
    @NonNull
    private LinearLayout rootView;

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

}
