package com.renvovan.rainbowchat.media.thumbnail.adapter

import a1.d_2
import android.graphics.Bitmap
import android.widget.ImageView
import com.jackandphantom.carouselrecyclerview.CarouselLayoutManager
import z0.b_2

class ThumbnailSizeTarget(private val position: Int, view: ImageView) : b_2(view) {

    override fun c(resource: Bitmap, transition: d_2<in Bitmap>?) {
        super.c(resource, transition)
        val width = resource.width.toFloat()
        val height = resource.height.toFloat()
        // For example, 1920x1080 gives about 1.78. A zero height would give Infinity or NaN rather
        // than throwing.
        val ratio =  width / height //宽高比例
        CarouselLayoutManager.w.a().put(position, ratio)
    }
}
