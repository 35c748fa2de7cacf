/*
 * Holds the ScrollView root of a view binding and returns it from getRoot, the only method
 * ViewBinding requires.
 */
package com.renvovan.rainbowchat.databinding;

import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class CommonMallShopLayoutOrderConfirmDetailBinding implements ViewBinding {

  @NonNull
  private ScrollView rootView;

  @NonNull
  @Override
  public ScrollView getRoot() {
    return rootView;
  }

}
