/*
 * Exposes a LinearLayout root through ViewBinding. getRoot returns the rootView field as stored,
 * and the class has no lookups or factories.
 */
package com.renvovan.rainbowchat.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * 小程序列表item
 */
public final class ListitemAppletNewBinding implements ViewBinding {
    @NonNull
    private LinearLayout rootView;

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

}
