/*
 * Stand-in for the image viewer library (com.github.iielse.imageviewer, not served by any registry).
 * Only what the app's callers use: a plain full-screen pager over the photos/videos it is given.
 * Items are the app's viewer.ImageData, the clicked-view lookup the app's viewer.ViewLookup.
 */
package com.github.iielse.imageviewer.core;

import android.view.View;
import android.view.ViewGroup;

/** 提供盖在分页之上的视图. */
public interface OverlayCustomizer {
    View provideView(ViewGroup parent);
}
