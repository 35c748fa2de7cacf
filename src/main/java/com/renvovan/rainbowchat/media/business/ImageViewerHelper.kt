package com.renvovan.rainbowchat.media.business

import android.view.View
import androidx.fragment.app.FragmentActivity
import app.image.ImageViewer
import app.image.LocalImageLoader
import app.chat.MediaItem
import com.github.iielse.imageviewer.c_2
import d4.ImageData
import d4.ImageDataProvider

/**
 * 图片查看器辅助类
 */
object ImageViewerHelper {
    
    private var viewerOpen = false
    private var animationEnabled = true
    private var startPosition = 1
    
    /**
     * 打开图片查看器
     * @param context Activity上下文
     * @param clickedData 被点击的图片数据
     * @param viewer 已存在的viewer实例
     * @param dataList 图片数据列表
     * @param clickedImageView 被点击的ImageView
     */
    @JvmStatic
    fun openImageViewer(
        context: FragmentActivity,
        clickedData: MediaItem,
        viewer: c_2?,
        dataList: List<ImageData>,
        clickedImageView: View
    ): c_2? {
        // A viewer passed in is reused with the provider from its creation; only null builds one
        // for this clickedData.
        val imageViewer = viewer ?: createImageViewer(context, clickedData)
        
        // 使用SimpleViewerCustomizer自定义图片查看器
        SimpleViewerCustomizer().open(context, imageViewer, dataList, clickedImageView)
        
        // Returned so the caller can keep it and pass it back on the next open.
        return imageViewer
    }
    
    /**
     * 创建图片查看器实例
     */
    private fun createImageViewer(context: FragmentActivity, clickedData: MediaItem): c_2 {
        val viewerDataProvider = createDataProvider(clickedData)
        return c_2(context, LocalImageLoader(), viewerDataProvider, ImageViewer())
    }
    
    /**
     * 创建数据提供器
     */
    private fun createDataProvider(clickedData: MediaItem): ImageDataProvider {
        return object : ImageDataProvider {
            override fun getDataList(): List<ImageData> {
                // Lists only the clicked item; the wider dataList is handed to
                // SimpleViewerCustomizer.open instead.
                return listOf(clickedData)
            }
        }
    }
    
    /**
     * 查看器状态管理
     */
    fun isViewerOpen(): Boolean = viewerOpen
}
