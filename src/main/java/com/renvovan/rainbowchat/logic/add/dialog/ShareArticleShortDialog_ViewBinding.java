/*
 * Assigns the dialog's five bound view fields from the inflated root view. On unbind it clears
 * them so the dialog no longer holds its views.
 */
package com.renvovan.rainbowchat.logic.add.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renvovan.rainbowchat.R;

public class ShareArticleShortDialog_ViewBinding implements Unbinder {
  private ShareArticleShortDialog target;

  @UiThread
  public ShareArticleShortDialog_ViewBinding(ShareArticleShortDialog target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has another type, and the quoted field
    // name appears in that error.
    target.iv = Utils.findRequiredViewAsType(source, R.id.iv_article, "field 'iv'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_article_title, "field 'tvTitle'", TextView.class);
    target.tvDes = Utils.findRequiredViewAsType(source, R.id.tv_article_des, "field 'tvDes'", TextView.class);
    target.tvCancel = Utils.findRequiredViewAsType(source, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
    target.tvSend = Utils.findRequiredViewAsType(source, R.id.tv_send, "field 'tvSend'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShareArticleShortDialog target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv = null;
    target.tvTitle = null;
    target.tvDes = null;
    target.tvCancel = null;
    target.tvSend = null;
  }
}
