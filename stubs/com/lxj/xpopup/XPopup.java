/*
 * Stand-in for XPopup (com.lxj.xpopup, not served): the builder that shows a custom popup.
 * Only what the app's callers use.
 */
package com.lxj.xpopup;

import android.content.Context;

import com.lxj.xpopup.core.BottomPopupView;

/**
 * 弹窗入口：new XPopup.Builder(context).dismissOnTouchOutside(false).asCustom(popup).show().
 */
public class XPopup {

    public static class Builder {
        private final Context context;
        private boolean dismissOnTouchOutside = true;

        public Builder(Context context) {
            this.context = context;
        }

        /** 点击弹窗外部时是否关闭弹窗. */
        public Builder dismissOnTouchOutside(Boolean dismiss) {
            this.dismissOnTouchOutside = dismiss == null || dismiss;
            return this;
        }

        /** 使用调用方自定义的弹窗，返回后调用 show() 显示. */
        public BottomPopupView asCustom(BottomPopupView popup) {
            popup.setDismissOnTouchOutside(dismissOnTouchOutside);
            return popup;
        }
    }
}
