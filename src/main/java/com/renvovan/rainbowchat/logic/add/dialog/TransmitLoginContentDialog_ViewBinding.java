/*
 * Binds the ivSignImage field of TransmitLoginContentDialog to the view with id
 * iv_login_success_image; unbind clears it, and a second unbind throws because the target is
 * already cleared.
 */
package com.renvovan.rainbowchat.logic.add.dialog;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renvovan.rainbowchat.R;

public class TransmitLoginContentDialog_ViewBinding implements Unbinder {
    private TransmitLoginContentDialog target;


    @UiThread
    public TransmitLoginContentDialog_ViewBinding(TransmitLoginContentDialog target, View source) {
        this.target = target;

        // Throws if the view is absent or is not an ImageView.
        target.ivSignImage = Utils.findRequiredViewAsType(source, R.id.iv_login_success_image, "field 'ivSignImage'", ImageView.class);

    }

    @Override
    @CallSuper
    public void unbind() {
        TransmitLoginContentDialog target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.ivSignImage = null;

    }
}
