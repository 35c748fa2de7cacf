package com.renvovan.rainbowchat.media.utils.check

import java.util.Locale

/** 查看器按视频方式播放的文件后缀 */
private val VIDEO_SUFFIXES = listOf(".mp4", ".3gp", ".mov", ".m4v", ".mkv", ".webm", ".avi", ".flv")

/**
 * 地址是否需要查看器特殊处理（视频地址：按视频条目播放而不是当作图片显示）.
 * 只看路径部分的后缀，忽略 ? 之后的查询参数和 # 之后的片段。
 */
fun isSpecialUrl(url: String?): Boolean {
    if (url.isNullOrEmpty()) return false
    var path = url.substringBefore('?').substringBefore('#')
    path = path.lowercase(Locale.ROOT)
    return VIDEO_SUFFIXES.any { path.endsWith(it) }
}
