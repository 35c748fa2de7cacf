/*
 * Wraps a LinearLayout root for ViewBinding. getRoot returns the stored rootView field directly,
 * and no child views are looked up here.
 */
package com.renvovan.rainbowchat.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class GroupchatGroupsFragmentListItemBinding implements ViewBinding {
    @NonNull
    private LinearLayout rootView;

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

}
