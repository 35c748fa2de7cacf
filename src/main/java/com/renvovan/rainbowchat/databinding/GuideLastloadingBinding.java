/*
 * Wraps a RelativeLayout root in the ViewBinding contract. getRoot returns the rootView field
 * directly, and no child views are bound.
 */
package com.renvovan.rainbowchat.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class GuideLastloadingBinding implements ViewBinding {
    @NonNull
    private RelativeLayout rootView;

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

}
