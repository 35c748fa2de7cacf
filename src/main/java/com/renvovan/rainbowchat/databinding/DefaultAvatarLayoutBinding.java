/*
 * Holds the FrameLayout root of a view binding and returns it from getRoot, the method ViewBinding
 * requires.
 */
package com.renvovan.rainbowchat.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class DefaultAvatarLayoutBinding implements ViewBinding {

  @NonNull
  private FrameLayout rootView;

  @NonNull
  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

}
