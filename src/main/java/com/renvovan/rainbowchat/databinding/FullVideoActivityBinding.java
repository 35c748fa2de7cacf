/*
 * Binds the views of the full_video_activity layout to typed final fields. Both inflate overloads
 * build the view tree and pass its root to bind, which finds the menu button, indicator, back text
 * and video frame by ID and wraps them with the root in one holder. Callers can either inflate a
 * new tree or bind a tree that already exists, and since every path ends in bind, a missing child
 * fails the same way everywhere.
 */
package com.renvovan.rainbowchat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvovan.rainbowchat.R;

public final class FullVideoActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton btnMenu;

  @NonNull
  public final ConstraintLayout clIndicator;

  @NonNull
  public final TextView tvBack;

  @NonNull
  public final FrameLayout videoLayout;

  private FullVideoActivityBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton btnMenu,
      @NonNull ConstraintLayout clIndicator, @NonNull TextView tvBack,
      @NonNull FrameLayout videoLayout) {
    this.rootView = rootView;
    this.btnMenu = btnMenu;
    this.clIndicator = clIndicator;
    this.tvBack = tvBack;
    this.videoLayout = videoLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching, so the caller must add the returned root to a
   * container itself.
   */
  @NonNull
  public static FullVideoActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FullVideoActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, and the root is added by hand below, so the returned view is
    // always the layout root and not the parent.
    View root = inflater.inflate(R.layout.full_video_activity, parent, false);
    // When attachToParent is true the parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FullVideoActivityBinding bind(@NonNull View rootView) {
    // Look up each required child; the first one missing is reported by its resource name.
    int id;
    missingId: {
      id = R.id.btn_menu;
      ImageButton btnMenu = ViewBindings.findChildViewById(rootView, id);
      if (btnMenu == null) {
        break missingId;
      }

      id = R.id.cl_indicator;
      ConstraintLayout clIndicator = ViewBindings.findChildViewById(rootView, id);
      if (clIndicator == null) {
        break missingId;
      }

      id = R.id.tv_back;
      TextView tvBack = ViewBindings.findChildViewById(rootView, id);
      if (tvBack == null) {
        break missingId;
      }

      id = R.id.videoLayout;
      FrameLayout videoLayout = ViewBindings.findChildViewById(rootView, id);
      if (videoLayout == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout; any other root type throws
      // ClassCastException here.
      return new FullVideoActivityBinding((ConstraintLayout) rootView, btnMenu, clIndicator, tvBack,
          videoLayout);
    }
    // id still holds the last ID tried, so the message names the first child not found; for
    // example, if the button and indicator exist but tv_back does not, it reports the resource
    // name of tv_back.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
