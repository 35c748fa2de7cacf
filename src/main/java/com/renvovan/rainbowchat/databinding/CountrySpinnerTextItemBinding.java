/*
 * Holds the TextView root of a view binding and returns it from getRoot, the method ViewBinding
 * requires.
 */
package com.renvovan.rainbowchat.databinding;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class CountrySpinnerTextItemBinding implements ViewBinding {

  @NonNull
  private TextView rootView;

  @NonNull
  @Override
  public TextView getRoot() {
    return rootView;
  }

}
