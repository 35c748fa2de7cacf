/*
 * Glide bitmap target that shows the image in its ImageView, then stores its width-to-height ratio
 * under the position it was made for.
 */
package com.renvovan.rainbowchat.media.thumbnail.adapter

import com.bumptech.glide.request.transition.Transition
import android.graphics.Bitmap
import android.widget.ImageView
import com.bumptech.glide.request.target.BitmapImageViewTarget

class ThumbnailSizeTarget(private val position: Int, view: ImageView) : BitmapImageViewTarget(view) {

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        super.onResourceReady(resource, transition)
        val width = resource.width.toFloat()
        val height = resource.height.toFloat()
        // Floats avoid integer division: a 400x300 bitmap gives 1.333f, not 1.
        val ratio =  width / height //宽高比例
        ThumbnailRatios.put(position, ratio)
    }
}
