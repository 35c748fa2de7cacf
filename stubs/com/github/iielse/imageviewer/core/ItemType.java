/*
 * Stand-in for the image viewer library (com.github.iielse.imageviewer, not served by any registry).
 * Only what the app's callers use: a plain full-screen pager over the photos/videos it is given.
 * Items are the app's viewer.ImageData, the clicked-view lookup the app's viewer.ViewLookup.
 */
package com.github.iielse.imageviewer.core;

/** {@link viewer.ImageData#itemType()} 的取值. */
public final class ItemType {
    public static final int PHOTO = 1;
    public static final int SUBSAMPLING = 2;
    public static final int VIDEO = 3;

    private ItemType() {}
}
