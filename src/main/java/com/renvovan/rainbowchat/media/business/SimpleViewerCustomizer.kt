package com.renvovan.rainbowchat.media.business

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.github.iielse.imageviewer.ImageViewerActionViewModel
import com.github.iielse.imageviewer.c_2
import com.github.iielse.imageviewer.core.Photo
import com.github.iielse.imageviewer.viewholders.PhotoViewHolder
import com.github.iielse.imageviewer.viewholders.SubsamplingViewHolder
import com.github.iielse.imageviewer.viewholders.VideoViewHolder
import com.github.iielse.imageviewer.widgets.video.ExoVideoView
import com.github.iielse.imageviewer.widgets.video.ExoVideoView2
import com.jackandphantom.carouselrecyclerview.CarouselLayoutManager
import com.renvovan.rainbowchat.R
import com.renvovan.rainbowchat.databinding.ItemPhotoCustomLayoutBinding
import com.renvovan.rainbowchat.databinding.ItemVideoCustomLayoutBinding
import com.renvovan.rainbowchat.databinding.LayoutIndicatorBinding
import com.renvovan.rainbowchat.http.logic.dto.TimeToolKit
import com.renvovan.rainbowchat.media.core.LifecycleBoundObserver
import com.renvovan.rainbowchat.media.data.MyData
import com.renvovan.rainbowchat.media.thumbnail.adapter.ThumbnailRecyclerAdapter
import com.renvovan.rainbowchat.media.utils.getViewLifecycleOwner
import com.renvovan.rainbowchat.media.utils.setOnThrottledClickListener

import com.selsatec.android.ActivityStack

import d4.d_2
import d4.j_2
import d4.k_2

import io.reactivex.disposables.Disposable

import java.util.ArrayList
import java.util.concurrent.TimeUnit

import graphics.BitmapUtils

class SimpleViewerCustomizer : LifecycleEventObserver,
    j_2, d_2, k_2 {
    private var activity: FragmentActivity? = null
    private var viewModel: ImageViewerActionViewModel? = null
    private var disposable: Disposable? = null
    private var videoHolder: VideoViewHolder? = null
    private var indicatorBinding: LayoutIndicatorBinding? = null
    private var photoLayoutBinding: ItemPhotoCustomLayoutBinding? = null
    private var videoLayoutBinding: ItemVideoCustomLayoutBinding? = null

    private var thumbnailAdapter: ThumbnailRecyclerAdapter? = null
    private var currentPosition = -1
    /**
     * True while the indicator and footer are shown. It flips after each toggle's animations
     * start.
     */
    private var indicatorShow = true
    private var list: List<Photo> = mutableListOf<Photo>()
    /**
     * -1 until the first h call. After that it is the pager index of the current batch's first
     * item.
     */
    private var startIndex = -1
    override fun h(position: Int, holder: RecyclerView.ViewHolder) {
        currentPosition = position
        // Every element of list must be a MyData, or this cast throws.
        val mediaItem =  list!![position] as MyData
        //  获取同批次对象
        val items = collectItemsWithId(mediaItem.date)
        this.thumbnailAdapter?.setItems(items)

        indicatorBinding?.apply {
            val descText =  indicatorBinding?.descText
            descText?.let {
                it.text = (list[position] as MyData).description
                it.visibility = if (it.text.isNullOrEmpty()) View.GONE else View.VISIBLE
            }

            //  只有近似照片且大于一张时才显示缩略图
            if (items.size > 1) {
                recycler.visibility = View.VISIBLE
                // position - startIndex is the page's index inside its batch, since startIndex is
                // the pager index of the batch's first item; with a batch at pager indices 4..6,
                // page 5 scrolls to thumbnail 1. This only lines up when a batch sits contiguously
                // in the list.
                recycler.smoothScrollToPosition(position - startIndex)
            } else {
                recycler.visibility = View.GONE
            }

            // The gap follows the thumbnail strip so no empty space is left when the strip is
            // hidden.
            gap.visibility = if(recycler.visibility == View.VISIBLE) View.VISIBLE else View.GONE

            if (holder is VideoViewHolder) {
                // 文本信息控制
                infoText.visibility = View.GONE
                infoText.text = ""

                // 播放控制器与视频大小
                playerControlView.visibility = View.VISIBLE
                playerControlView.findViewById<TextView>(R.id.tv_video_size)?.let {
                    it.text = BitmapUtils.formatFileSize(   (list[position] as MyData).fileLength)
                }
            } else if (holder is PhotoViewHolder) {
                // 文本信息控制
                infoText.visibility = View.VISIBLE
                // Shows the file name with the date formatted as yyyy/MM/dd below it.
                infoText.text =  (list[position] as MyData).displayName + "\n" + TimeToolKit.convertTimstampToDefaultTimeZone(   (list[position] as MyData).date.toString(), "yyyy/MM/dd")

                // 播放控制器与视频大小
                playerControlView.visibility = View.GONE
                playerControlView.findViewById<TextView>(R.id.tv_video_size)?.let {
                    it.text = ""
                }
            }
        }
        scheduleVideoAutoPlay(holder)
    }

    /**
     * 收集时间戳相同的目标项
     * @param targetId 目标时间戳
     */
    private fun collectItemsWithId(targetId: Long): ArrayList<Photo> {
        val list = java.util.ArrayList<Photo>()
        this.list.forEach { item ->
            if ( (item as MyData).date == targetId) {
                list.add(item)
            }
        }
        // Clears the description on every batch item but the first. These are the same objects
        // held in list, so only the first page of a batch keeps its description.
        for (i in 1..list.size-1) {
            (list[i] as MyData).description = ""
        }

        // startIndex becomes the first list index with the same date. The thumbnail offsets in h
        // and f rely on this.
        for(i in 0..this.list.size-1){
            if((this.list[i] as MyData).date == targetId){
                this.startIndex = i
                break
            }
        }

        return list
    }

    /**
     * 配置查看器
     * @param activity 当前Activity
     * @param builder 配置对象
     * @param dataList 数据集合
     * @param clickedImageView 点击图片的视图
     */
    fun open(
        activity: FragmentActivity,
        builder: c_2,
        dataList: List<Photo>,
        clickedImageView: View
    ) {
        this.activity = activity
        viewModel = ViewModelProvider(activity).get(ImageViewerActionViewModel::class.java)
        // Registered so pause and resume reach the current video. release() unregisters it.
        activity.lifecycle.addObserver(this)

        builder.c(this)
        builder.b(this)
        builder.d(this)

        this.list = dataList

        // The cast requires dataList to be an ArrayList at runtime. Any other List type throws
        // ClassCastException here.
        thumbnailAdapter = ThumbnailRecyclerAdapter(dataList as ArrayList<Photo>)
    }

    override fun f(parent: ViewGroup): View {
        val root = LayoutIndicatorBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            .apply {
                indicatorBinding = this

                // 返回按钮
                tvBack.setOnThrottledClickListener {
                    viewModel?.a()
                }

                // 轮播图
                recycler.run {
                    // open() must run before f, or the carousel gets a null adapter.
                    adapter = thumbnailAdapter

                    set3DItem(false)
                    setAlpha(false)
                    setFlat(true)
                    setItemSelectListener(object : CarouselLayoutManager.c_2 {
                        override fun a(position: Int) {
                            // Maps a thumbnail index back to a pager index by adding startIndex,
                            // the reverse of the offset used in h.
                            viewModel?.d(position + startIndex)
                        }
                    })
                }

                // 轮播图点击事件
                thumbnailAdapter?.setListener(object : ThumbnailRecyclerAdapter.OnItemClickListener {
                    override fun onItemClick(item: Photo, position: Int) {
                        // 只有当点击的位置不等于当前位置时执行滚动操作
                        if(position != selectedThumbnailPosition) {
                            viewModel?.d(startIndex + position)
                            recycler.smoothScrollToPosition(position)
                            selectedThumbnailPosition = position
                        }
                    }
                })
        }
        return root.root
    }

    override fun e(position: Int, holder: RecyclerView.ViewHolder) {

        when (holder) {
            is SubsamplingViewHolder -> {
                // Clicking a subsampled image runs the same viewModel action as the back button.
                holder.b().subsamplingView.setOnThrottledClickListener {
                    viewModel?.a()
                }
            }

            is PhotoViewHolder -> {
                photoLayoutBinding = ItemPhotoCustomLayoutBinding.inflate(
                    LayoutInflater.from(
                        holder.b().root.context
                    )
                )

                holder.b().root.addView(photoLayoutBinding!!.root)
                holder.b().photoView.setOnThrottledClickListener {
                    toggleOverlay(holder)
                }
            }

            is VideoViewHolder -> {
                videoLayoutBinding = ItemVideoCustomLayoutBinding.inflate(
                    LayoutInflater.from(
                        holder.b().root.context
                    )
                )

                indicatorBinding?.apply {
                    playerControlView.findViewById<View>(R.id.btn_fullscreen)?.setOnThrottledClickListener {
                        val currentActivity = ActivityStack.currentActivity()
                        val videoView = holder.itemView.findViewById<ExoVideoView>(R.id.videoView)
                        val playerControlView = indicatorBinding!!.playerControlView
                        FullVideoActivity.start(currentActivity, videoView, playerControlView)

                        ActivityStack.currentActivity().overridePendingTransition(R.anim.rotate_in_right, R.anim.rotate_out_left)
                    }
                }


                holder.b().root.addView(videoLayoutBinding!!.root)
                holder.b().videoView.setOnThrottledClickListener {
                    toggleOverlay(holder)
                }

                // 监听容器大小变化并同步布局
                holder.b().e.viewTreeObserver.addOnGlobalLayoutListener(
                    LayoutSizeSyncListener(holder)
                )
            }
        }
    }

    override fun g(position: Int, data: Photo, holder: RecyclerView.ViewHolder) {
        // 无需额外处理
    }

    /**
     * 布局尺寸同步监听器
     */
    private class LayoutSizeSyncListener(
        private val holder: RecyclerView.ViewHolder
    ) : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            val binding = (holder as VideoViewHolder).b()
            // The video view is resized to the container only while the container is attached.
            if (binding.e.isAttachedToWindow) {
                // 获取容器实际尺寸
                val width = binding.e.measuredWidth
                val height = binding.e.measuredHeight

                // 同步视频视图尺寸
                val layoutParams = binding.videoView.layoutParams
                layoutParams.width = width
                layoutParams.height = height
                binding.videoView.layoutParams = layoutParams

                // 通知视图重新布局
                binding.videoView.requestLayout()
            }
        }
    }

    override fun a(
        holder: RecyclerView.ViewHolder,
        targetView: View,
        offset: Float
    ) {
        indicatorBinding?.container?.visibility = View.VISIBLE
    }

    override fun b(
        holder: RecyclerView.ViewHolder,
        targetView: View,
        offset: Float
    ) {
        indicatorBinding?.container?.visibility = View.GONE
    }

    override fun c(
        holder: RecyclerView.ViewHolder,
        targetView: View
    ) {
        // 隐藏播放控制器
        indicatorBinding?.playerControlView?.visibility =  View.GONE

        // Both layers fade out over 200 ms. Cleanup runs right away, without waiting for the fade.
        holder.itemView.findViewById<View>(R.id.customizeDecor)?.animate()?.setDuration(200)?.alpha(0f)?.start()
        indicatorBinding?.container?.animate()?.setDuration(200)?.alpha(0f)?.start()
        release()
    }

    /**
     * 切换图片数据覆盖层
     */
    private fun toggleOverlay(holder: RecyclerView.ViewHolder) {
        if(ExoVideoView2.v.a()) return

        //  切换指示层
        indicatorBinding?.indicator?.animate()?.setDuration(300)?.translationY(if(indicatorShow) -100.0f else 0f)?.alpha(if(indicatorShow) 0f else 1f)?.start()
        //  切换底部栏
        indicatorBinding?.footer?.animate()?.setDuration(300)?.translationY(if(indicatorShow) 100.0f else 0f)?.alpha(if(indicatorShow) 0f else 1f)?.start()

        indicatorShow = !indicatorShow
    }

    private var selectedThumbnailPosition = -1

    /**
     * 资源清理
     */
    private fun release() {
        // After this the overlay callbacks find a null indicatorBinding and do nothing.
        activity?.lifecycle?.removeObserver(this)
        activity = null
        disposable?.dispose()
        disposable = null
        videoHolder = null
        indicatorBinding = null
    }

    override fun onStateChanged(
        source: LifecycleOwner,
        event: Lifecycle.Event
    ) {
        // The lookup is lazy, so events that do not touch the player skip findViewById.
        val player by lazy {
            videoHolder?.itemView?.findViewById<ExoVideoView>(R.id.videoView) ?: null
        }
        when (event) {
            Lifecycle.Event.ON_RESUME -> player?.let{
                it.n()
            }

            Lifecycle.Event.ON_PAUSE -> player?.let{
                it.g()
            }

            Lifecycle.Event.ON_DESTROY -> {
                player?.let{
                    it.k()
                }
                // A pending autoplay is cancelled so it cannot fire after destruction.
                disposable?.dispose()
                disposable = null
            }

            else -> {}
        }
    }

    private fun scheduleVideoAutoPlay(holder: RecyclerView.ViewHolder) {
        // Cancels the pending autoplay timer first, so a quick swipe cannot start playback for a
        // page already left. The previous page's video then gets l().
        disposable?.dispose()
        videoHolder?.b()?.let {
            it.videoView.l()
        }

        if (holder is VideoViewHolder) {
            val observer = VideoAutoPlaySubscriber(
                holder.b().videoView, holder,
                this, holder.b().videoView.getViewLifecycleOwner().lifecycle
            )
            // Emits once after the delay from a.a.d() plus 50 ms, and only then starts playback.
            ja.d_2.g(
                com.github.iielse.imageviewer.utils.a.a.d() + 50,
                TimeUnit.MILLISECONDS
            ).c(la.a.a())
                .f(ta.a.b())
                .a(observer)
            // The subscriber is kept as the disposable so the next page change, close or
            // ON_DESTROY can cancel it before it fires.
            disposable = observer
            videoHolder = holder
        }
    }

    private class VideoAutoPlaySubscriber(
        private val videoView: ExoVideoView2,
        private val holder: RecyclerView.ViewHolder,
        private val customizer: SimpleViewerCustomizer,
        lifecycle: Lifecycle
    ) : LifecycleBoundObserver(lifecycle) {

        override fun onNext(value: Any) {
            // The timer value is not used by autoPlay.
            autoPlay((value as Number).toLong())
        }

        fun autoPlay(timeMs: Long) {
            // While ImageViewerHelper.isViewerOpen() is true, playback goes through
            // ExoVideoView.n(videoView) and skips the shared controls.
            if(ImageViewerHelper.isViewerOpen()){
                ExoVideoView.n(videoView)
            }else{
                // 横向视频才显示全屏按钮
                try{
                    val imageView =  holder.itemView.findViewById<ImageView>(R.id.imageView)
                    customizer.indicatorBinding?.playerControlView?.findViewById<View>(R.id.btn_fullscreen)?.let {
                        // The fullscreen button shows only for landscape frames. Square or
                        // portrait frames hide it.
                        it.visibility = if(imageView.drawable.intrinsicWidth > imageView.drawable.intrinsicHeight) View.VISIBLE else View.GONE
                    }
                }catch (e : NullPointerException){
                }
                // The one control view is shared by all pages, so it is bound to this page's
                // player before playback starts.
                customizer.indicatorBinding?.playerControlView?.setPlayer(videoView.i())
                videoView.n()
            }
        }
    }
}
