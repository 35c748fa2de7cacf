/*
 * Implements ViewBinding whose root is a single ImageView. getRoot returns the stored rootView
 * field, and the class has no child lookups.
 */
package com.renvovan.rainbowchat.databinding;

import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ItemThumbnailViewBinding implements ViewBinding {
    @NonNull
    private ImageView rootView;

    @Override
    @NonNull
    public ImageView getRoot() {
        return rootView;
    }

}
