/*
 * Connects the fragment's seven view fields to the inflated dialog layout, looking each up by id
 * and casting it to the field's type, and later sets them all back to null.
 */
package com.renvovan.rainbowchat.logic.add.contact;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renvovan.rainbowchat.R;

public class ContactBottomFragment_ViewBinding implements Unbinder {
    private ContactBottomFragment target;

    @UiThread
    public ContactBottomFragment_ViewBinding(ContactBottomFragment target, View source) {
        this.target = target;

        // A missing id or a view of another type fails here with an error naming the quoted field.
        target.ivClear = Utils.findRequiredViewAsType(source, R.id.iv_clear, "field 'ivClear'", ImageView.class);
        target.et = Utils.findRequiredViewAsType(source, R.id.et, "field 'et'", EditText.class);
        target.tvSearch = Utils.findRequiredViewAsType(source, R.id.tv_search, "field 'tvSearch'", TextView.class);
        target.llClose = Utils.findRequiredViewAsType(source, R.id.ll_close, "field 'llClose'", LinearLayout.class);
        target.rv = Utils.findRequiredViewAsType(source, R.id.rv, "field 'rv'", RecyclerView.class);
        target.rvSearch = Utils.findRequiredViewAsType(source, R.id.rv_search, "field 'rvSearch'", RecyclerView.class);
        target.rvSlide = Utils.findRequiredViewAsType(source, R.id.rv_slide, "field 'rvSlide'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ContactBottomFragment target = this.target;
        // Unbinding twice throws, because the target reference is cleared before the fields are.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivClear = null;
        target.et = null;
        target.tvSearch = null;
        target.llClose = null;
        target.rv = null;
        target.rvSearch = null;
        target.rvSlide = null;
    }
}
