/*
 * Click listener that forwards every click on its view to sendComment of the popup it was built
 * with.
 */
package com.renvovan.rainbowchat.widgt;

import android.view.View;

class CommentClickListener implements View.OnClickListener {
    final CommentListPopup popup;

    CommentClickListener(CommentListPopup popup) {
        this.popup = popup;
    }

    // 防重复点击由AOP切面处理
    @Override
    public void onClick(View v) {
        popup.sendComment();
    }
}
