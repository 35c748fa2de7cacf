/*
 * Exposes a FrameLayout root via ViewBinding. getRoot returns the held rootView field directly,
 * and the class offers no inflate or bind methods.
 */
package com.renvovan.rainbowchat.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ItemLookVideoPlayBinding implements ViewBinding {
    @NonNull
    private FrameLayout rootView;

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

}
