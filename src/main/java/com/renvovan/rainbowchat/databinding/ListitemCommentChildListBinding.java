/*
 * Wraps a ConstraintLayout root for ViewBinding callers. getRoot returns the stored rootView field
 * directly, and the class has no inflate or bind helpers.
 */
package com.renvovan.rainbowchat.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * 评论/回复列表
 */
public final class ListitemCommentChildListBinding implements ViewBinding {
    @NonNull
    private ConstraintLayout rootView;

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

}
