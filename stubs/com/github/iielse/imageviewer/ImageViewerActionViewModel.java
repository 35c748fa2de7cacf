/*
 * Stand-in for the image viewer library (com.github.iielse.imageviewer, not served by any registry).
 * Only what the app's callers use: a plain full-screen pager over the photos/videos it is given.
 * Items are the app's viewer.ImageData, the clicked-view lookup the app's viewer.ViewLookup.
 */
package com.github.iielse.imageviewer;

import androidx.lifecycle.ViewModel;

/** 供外部（覆盖层等）操作当前打开的查看器：关闭、翻到某页. */
public class ImageViewerActionViewModel extends ViewModel {

    /** 正在显示的查看器接收动作. */
    interface Actions {
        void dismiss();

        void setCurrentItem(int position);
    }

    private Actions actions;

    void attach(Actions actions) {
        this.actions = actions;
    }

    void detach(Actions actions) {
        if (this.actions == actions) this.actions = null;
    }

    /** 关闭查看器. */
    public void dismiss() {
        if (actions != null) actions.dismiss();
    }

    /** 翻到第 position 页. */
    public void setCurrentItem(int position) {
        if (actions != null) actions.setCurrentItem(position);
    }

    @Override
    protected void onCleared() {
        actions = null;
    }
}
