/*
 * Binds the layout_indicator tree to typed fields for a view that combines a CarouselRecyclerview,
 * a PlayerControlView, a menu button and three text views. inflate builds the tree, then bind
 * resolves nine children by ID in a fixed order and passes them, with the root, to the private
 * constructor. The root ConstraintLayout fills both rootView and container. The first absent ID
 * aborts binding with a NullPointerException that names it.
 */
package com.renvovan.rainbowchat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.exoplayer2.ui.PlayerControlView;
import com.jackandphantom.carouselrecyclerview.CarouselRecyclerview;
import com.renvovan.rainbowchat.R;

public final class LayoutIndicatorBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageButton menuButton;

    @NonNull
    public final ConstraintLayout footer;

    @NonNull
    public final ConstraintLayout indicator;

    /**
     * Typed as plain View, so the gap child may be any view class.
     */
    @NonNull
    public final View gap;

    @NonNull
    public final ConstraintLayout container;

    @NonNull
    public final PlayerControlView playerControlView;

    @NonNull
    public final CarouselRecyclerview recycler;

    @NonNull
    public final TextView backText;

    @NonNull
    public final TextView descText;

    @NonNull
    public final TextView infoText;

    /**
     * Private, so instances come only from bind, which has already null-checked every child.
     */
    private LayoutIndicatorBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton menuButton,
            @NonNull ConstraintLayout footer, @NonNull ConstraintLayout indicator, @NonNull View gap,
            @NonNull ConstraintLayout container, @NonNull PlayerControlView playerControlView,
            @NonNull CarouselRecyclerview recycler, @NonNull TextView backText,
            @NonNull TextView descText, @NonNull TextView infoText) {
        this.rootView = rootView;
        this.menuButton = menuButton;
        this.footer = footer;
        this.indicator = indicator;
        this.gap = gap;
        this.container = container;
        this.playerControlView = playerControlView;
        this.recycler = recycler;
        this.backText = backText;
        this.descText = descText;
        this.infoText = infoText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * This three-argument form is the only inflate here, so callers must pass the parent and the
     * attach flag explicitly.
     */
    @NonNull
    public static LayoutIndicatorBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // false defers attachment: the parent only supplies layout params, and attachToParent
        // decides whether addView runs.
        View root = inflater.inflate(R.layout.layout_indicator, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutIndicatorBinding bind(@NonNull View rootView) {
        int id;
        // Each step records its ID in id before searching, so a break leaves the failing ID
        // behind. For example, with tv_desc and tv_info both absent, the thrown message names
        // tv_desc, since it is reached first.
        missingId: {
            id = R.id.btn_menu;
            // findChildViewById returns a generically typed view, so a child of the wrong class
            // throws ClassCastException on assignment rather than being treated as missing.
            ImageButton menuButton = ViewBindings.findChildViewById(rootView, id);
            if (menuButton == null) {
                break missingId;
            }

            id = R.id.cl_footer;
            ConstraintLayout footer = ViewBindings.findChildViewById(rootView, id);
            if (footer == null) {
                break missingId;
            }

            id = R.id.cl_indicator;
            ConstraintLayout indicator = ViewBindings.findChildViewById(rootView, id);
            if (indicator == null) {
                break missingId;
            }

            id = R.id.gap;
            View gap = ViewBindings.findChildViewById(rootView, id);
            if (gap == null) {
                break missingId;
            }

            // The root itself serves as container. This cast sits between the gap and
            // playerControlView checks, so a wrong root type fails only after the first four
            // lookups succeed.
            ConstraintLayout container = (ConstraintLayout) rootView;

            id = R.id.playerControlView;
            PlayerControlView playerControlView = ViewBindings.findChildViewById(rootView, id);
            if (playerControlView == null) {
                break missingId;
            }

            id = R.id.recycler;
            CarouselRecyclerview recycler = ViewBindings.findChildViewById(rootView, id);
            if (recycler == null) {
                break missingId;
            }

            id = R.id.tv_back;
            TextView backText = ViewBindings.findChildViewById(rootView, id);
            if (backText == null) {
                break missingId;
            }

            id = R.id.tv_desc;
            TextView descText = ViewBindings.findChildViewById(rootView, id);
            if (descText == null) {
                break missingId;
            }

            id = R.id.tv_info;
            TextView infoText = ViewBindings.findChildViewById(rootView, id);
            if (infoText == null) {
                break missingId;
            }

            return new LayoutIndicatorBinding((ConstraintLayout) rootView, menuButton, footer,
                    indicator, gap, container, playerControlView, recycler, backText, descText,
                    infoText);
        }
        // getResourceName turns the numeric ID left in id into its resource name for the error
        // text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
