/*
 * Binds the item_video_custom_layout tree to typed fields. inflate builds the tree, and bind finds
 * errorPlaceHolder and ll_footer by ID before wrapping them, together with the root, in a holder
 * with final fields. The root ConstraintLayout is stored as both rootView and container. A missing
 * child stops binding with a NullPointerException that names the first absent ID.
 */
package com.renvovan.rainbowchat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvovan.rainbowchat.R;

public final class ItemVideoCustomLayoutBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView errorPlaceHolder;

    @NonNull
    public final LinearLayout footer;

    @NonNull
    public final ConstraintLayout container;

    private ItemVideoCustomLayoutBinding(@NonNull ConstraintLayout rootView,
            @NonNull TextView errorPlaceHolder, @NonNull LinearLayout footer,
            @NonNull ConstraintLayout container) {
        this.rootView = rootView;
        this.errorPlaceHolder = errorPlaceHolder;
        this.footer = footer;
        this.container = container;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemVideoCustomLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemVideoCustomLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with false keeps the parent's layout params but leaves attachment to the
        // attachToParent flag, which then calls addView.
        View root = inflater.inflate(R.layout.item_video_custom_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemVideoCustomLayoutBinding bind(@NonNull View rootView) {
        int id;
        // id is set before each search, so on a break it holds the failing ID. If both children
        // are absent, only errorPlaceHolder is reported, because it is checked first.
        missingId: {
            id = R.id.errorPlaceHolder;
            TextView errorPlaceHolder = ViewBindings.findChildViewById(rootView, id);
            if (errorPlaceHolder == null) {
                break missingId;
            }

            id = R.id.ll_footer;
            LinearLayout footer = ViewBindings.findChildViewById(rootView, id);
            if (footer == null) {
                break missingId;
            }

            // This cast comes after both lookups, so a root that is not a ConstraintLayout passes
            // the ID checks and then fails with ClassCastException.
            ConstraintLayout container = (ConstraintLayout) rootView;

            return new ItemVideoCustomLayoutBinding((ConstraintLayout) rootView, errorPlaceHolder,
                    footer, container);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
