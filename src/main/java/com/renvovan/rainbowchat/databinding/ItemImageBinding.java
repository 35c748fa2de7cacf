/*
 * Satisfies ViewBinding for a ConstraintLayout root. getRoot hands back the rootView field
 * directly, and the class has no lookups or factory methods.
 */
package com.renvovan.rainbowchat.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ItemImageBinding implements ViewBinding {
    @NonNull
    private ConstraintLayout rootView;

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

}
