/*
 * Binds the ivSignImage field of TransmitSignContentDialog to the view with id iv_sign_image;
 * unbind clears it, and a second unbind throws IllegalStateException.
 */
package com.renvovan.rainbowchat.logic.add.dialog;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renvovan.rainbowchat.R;

public class TransmitSignContentDialog_ViewBinding implements Unbinder {
    private TransmitSignContentDialog target;

    @UiThread
    public TransmitSignContentDialog_ViewBinding(TransmitSignContentDialog target, View source) {
        this.target = target;

        // Throws if the view is absent or is not an ImageView.
        target.ivSignImage = Utils.findRequiredViewAsType(source, R.id.iv_sign_image, "field 'ivSignImage'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TransmitSignContentDialog target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.ivSignImage = null;
    }
}
