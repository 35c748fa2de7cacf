/*
 * View binder for TransmitChatContentDialog. Its constructor looks up each required view in the
 * inflated layout by id and assigns it to the dialog's matching field, and unbind clears those
 * fields again. unbind works once per instance; a second call throws because the stored target is
 * already null.
 */
package com.renvovan.rainbowchat.logic.add.dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renvovan.rainbowchat.R;

public class TransmitChatContentDialog_ViewBinding implements Unbinder {
    private TransmitChatContentDialog target;

    @UiThread
    public TransmitChatContentDialog_ViewBinding(TransmitChatContentDialog target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view has another class; the quoted field
        // name is used in that error message.
        target.rg = Utils.findRequiredViewAsType(source, R.id.rg, "field 'rg'", RadioGroup.class);
        target.rbFriend = Utils.findRequiredViewAsType(source, R.id.rb_friend, "field 'rbFriend'", RadioButton.class);
        target.et = Utils.findRequiredViewAsType(source, R.id.et, "field 'et'", EditText.class);
        target.ivClear = Utils.findRequiredViewAsType(source, R.id.iv_clear, "field 'ivClear'", ImageView.class);
        target.tvSearch = Utils.findRequiredViewAsType(source, R.id.tv_search, "field 'tvSearch'", TextView.class);
        target.rv = Utils.findRequiredViewAsType(source, R.id.rv, "field 'rv'", RecyclerView.class);
        target.tvCancel = Utils.findRequiredViewAsType(source, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
        target.tvSend = Utils.findRequiredViewAsType(source, R.id.tv_send, "field 'tvSend'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TransmitChatContentDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is nulled before the fields are cleared, so a repeated unbind is detected.
        this.target = null;

        // Clearing the fields drops the dialog's references to the old views.
        target.rg = null;
        target.rbFriend = null;
        target.et = null;
        target.ivClear = null;
        target.tvSearch = null;
        target.rv = null;
        target.tvCancel = null;
        target.tvSend = null;
    }
}
