/*
 * Wraps a LinearLayout root for ViewBinding. getRoot returns the held rootView field unchanged,
 * and the class has no inflate or bind methods.
 */
package com.renvovan.rainbowchat.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * 评论列表
 */
public final class LayoutCommentListBinding implements ViewBinding {
    @NonNull
    private LinearLayout rootView;

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

}
