package com.renvovan.rainbowchat.media.thumbnail.adapter

/**
 * 缩略图宽高比表：键为缩略图在轮播列表中的位置，值为图片宽/高。
 * 由 [ThumbnailSizeTarget] 在缩略图加载完成后写入。
 */
object ThumbnailRatios {

    private val ratios = HashMap<Int, Float>()

    /** 记录 position 处缩略图的宽高比（同一位置再次写入时覆盖）. */
    fun put(position: Int, ratio: Float) {
        ratios[position] = ratio
    }
}
