/*
 * Implements ViewBinding over a ConstraintLayout root. getRoot hands the rootView field straight
 * back, and the class binds no child views or factories.
 */
package com.renvovan.rainbowchat.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * 评论列表 item
 */
public final class ListitemCommentListBinding implements ViewBinding {
    @NonNull
    private ConstraintLayout rootView;

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

}
