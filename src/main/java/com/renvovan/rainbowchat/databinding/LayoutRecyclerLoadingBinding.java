/*
 * Satisfies ViewBinding for a ConstraintLayout root. getRoot returns the held rootView field, and
 * the class offers no inflate or bind methods.
 */
package com.renvovan.rainbowchat.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class LayoutRecyclerLoadingBinding implements ViewBinding {
    @NonNull
    private ConstraintLayout rootView;

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

}
