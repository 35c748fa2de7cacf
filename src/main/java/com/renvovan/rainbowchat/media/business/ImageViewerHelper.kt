/*
 * Opens an image viewer for a tapped chat image, reusing a builder the caller already holds or
 * building one whose data provider serves only the tapped item. The caller can keep the returned
 * builder and pass it back on the next call, and SimpleViewerCustomizer does the actual opening
 * with the full data list.
 */
package com.renvovan.rainbowchat.media.business

import android.view.View
import androidx.fragment.app.FragmentActivity
import app.image.ImageLoader
import app.image.ImageViewRegistry
import chat.MyData
import com.github.iielse.imageviewer.ImageViewerBuilder
import com.github.iielse.imageviewer.core.DataProvider
import viewer.ImageData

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
        clickedData: MyData,
        viewer: ImageViewerBuilder?,
        dataList: List<ImageData>,
        clickedImageView: View?
    ): ImageViewerBuilder? {
        // When a viewer is passed in, clickedData is not used, so the existing builder keeps its
        // old data provider.
        val imageViewer = viewer ?: createImageViewer(context, clickedData)
        
        // 使用SimpleViewerCustomizer自定义图片查看器
        SimpleViewerCustomizer().open(context, imageViewer, dataList, clickedImageView)
        
        return imageViewer
    }
    
    /**
     * 创建图片查看器实例
     */
    private fun createImageViewer(context: FragmentActivity, clickedData: MyData): ImageViewerBuilder {
        val viewerDataProvider = createDataProvider(clickedData)
        return ImageViewerBuilder(context, ImageLoader(), viewerDataProvider, ImageViewRegistry())
    }
    
    /**
     * 创建数据提供器
     */
    private fun createDataProvider(clickedData: MyData): DataProvider {
        return object : DataProvider {
            override fun getDataList(): List<ImageData> {
                // This list always holds exactly one item, the data captured when the builder was
                // created.
                return listOf(clickedData)
            }
        }
    }
    
    /**
     * 查看器状态管理
     */
    fun isViewerOpen(): Boolean = viewerOpen
}
