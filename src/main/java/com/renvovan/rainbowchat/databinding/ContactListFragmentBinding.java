/*
 * Holds the RelativeLayout root of a view binding and returns it from getRoot, the only method
 * ViewBinding requires.
 */
package com.renvovan.rainbowchat.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ContactListFragmentBinding implements ViewBinding {

  @NonNull
  private RelativeLayout rootView;

  @NonNull
  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

}
