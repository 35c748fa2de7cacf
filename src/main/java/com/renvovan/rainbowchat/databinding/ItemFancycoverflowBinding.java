/*
 * Implements ViewBinding around a CardView root. getRoot returns the stored rootView field as is,
 * and the class has no inflate helpers.
 */
package com.renvovan.rainbowchat.databinding;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

public final class ItemFancycoverflowBinding implements ViewBinding {
    @NonNull
    private CardView rootView;

    @Override
    @NonNull
    public CardView getRoot() {
        return rootView;
    }

}
