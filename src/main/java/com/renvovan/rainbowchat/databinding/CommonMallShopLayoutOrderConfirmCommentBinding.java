/*
 * Holds the LinearLayout root of a view binding and returns it from getRoot, the only method
 * ViewBinding requires.
 */
package com.renvovan.rainbowchat.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class CommonMallShopLayoutOrderConfirmCommentBinding implements ViewBinding {

  @NonNull
  private LinearLayout rootView;

  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

}
