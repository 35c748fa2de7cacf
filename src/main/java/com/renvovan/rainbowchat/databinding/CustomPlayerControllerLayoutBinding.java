/*
 * Holds the ConstraintLayout root of this view binding and returns it from getRoot, the single
 * method the ViewBinding interface requires.
 */
package com.renvovan.rainbowchat.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class CustomPlayerControllerLayoutBinding implements ViewBinding {

  @NonNull
  private ConstraintLayout rootView;

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

}
