/*
 * Binds the item_photo_custom_layout tree to typed fields. inflate builds the tree, then bind
 * looks up each required child by ID and packs the results into one holder with final fields. The
 * root FrameLayout also serves as container, so rootView and container hold the same object. The
 * first missing ID stops binding with a NullPointerException that names it.
 */
package com.renvovan.rainbowchat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvovan.rainbowchat.R;

public final class ItemPhotoCustomLayoutBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final FrameLayout container;

    @NonNull
    public final ProgressBar loadingView;

    @NonNull
    public final Button removeButton;

    private ItemPhotoCustomLayoutBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout container,
            @NonNull ProgressBar loadingView, @NonNull Button removeButton) {
        this.rootView = rootView;
        this.container = container;
        this.loadingView = loadingView;
        this.removeButton = removeButton;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemPhotoCustomLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemPhotoCustomLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false here and then calling addView by hand lets a non-null parent supply layout
        // params, while the attachToParent flag decides whether the view is attached.
        View root = inflater.inflate(R.layout.item_photo_custom_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemPhotoCustomLayoutBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup stores its ID in id before searching, so a break leaves id set to the absent
        // child. For example, if loadingView is found but remove is not, the message names
        // R.id.remove.
        missingId: {
            // This cast runs before any lookup, so a root that is not a FrameLayout fails with
            // ClassCastException instead of the missing-view error.
            FrameLayout container = (FrameLayout) rootView;

            id = R.id.loadingView;
            ProgressBar loadingView = ViewBindings.findChildViewById(rootView, id);
            if (loadingView == null) {
                break missingId;
            }

            id = R.id.remove;
            Button removeButton = ViewBindings.findChildViewById(rootView, id);
            if (removeButton == null) {
                break missingId;
            }

            return new ItemPhotoCustomLayoutBinding((FrameLayout) rootView, container, loadingView,
                    removeButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
