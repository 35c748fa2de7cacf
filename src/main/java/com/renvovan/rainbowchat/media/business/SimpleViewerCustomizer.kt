/*
 * Customizes a photo and video viewer over one list of items. open() registers this object with
 * the builder as viewer callback, overlay customizer and view-holder customizer, and adds it as an
 * observer of the activity lifecycle. provideView then builds one shared overlay with a back
 * button, text fields, a player control view and a flat thumbnail carousel. On each page change,
 * items with the same date as the current one fill the carousel, and startIndex maps carousel
 * positions back to list positions. Video pages are reset and auto-played after a timer, and that
 * timer is disposed on page change, release or activity destruction.
 */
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
import com.github.iielse.imageviewer.ImageViewerBuilder
import com.github.iielse.imageviewer.core.OverlayCustomizer
import com.github.iielse.imageviewer.core.VHCustomizer
import com.github.iielse.imageviewer.core.ViewerCallback
import com.github.iielse.imageviewer.utils.Config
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
import chat.MyData
import viewer.ImageData as Photo
import com.renvovan.rainbowchat.media.thumbnail.adapter.ThumbnailRecyclerAdapter
import com.renvovan.rainbowchat.media.utils.getViewLifecycleOwner
import com.renvovan.rainbowchat.media.utils.setOnThrottledClickListener

import com.selsatec.android.ActivityStack

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.concurrent.TimeUnit

import graphics.BitmapUtils

class SimpleViewerCustomizer : LifecycleEventObserver,
    ViewerCallback, OverlayCustomizer, VHCustomizer {
    private var activity: FragmentActivity? = null
    private var viewModel: ImageViewerActionViewModel? = null
    private var disposable: Disposable? = null
    /**
     * The video holder most recently scheduled for auto-play; lifecycle events play, pause or
     * release its video view, and the next page change resets it.
     */
    private var videoHolder: VideoViewHolder? = null
    /**
     * Shared overlay binding created in provideView; it is null before that and after release(),
     * so every use goes through a safe call.
     */
    private var indicatorBinding: LayoutIndicatorBinding? = null
    private var photoLayoutBinding: ItemPhotoCustomLayoutBinding? = null
    private var videoLayoutBinding: ItemVideoCustomLayoutBinding? = null

    private var thumbnailAdapter: ThumbnailRecyclerAdapter? = null
    private var currentPosition = -1
    /**
     * Tracks whether indicator and footer are currently shown; toggleOverlay animates from this
     * value and then flips it.
     */
    private var indicatorShow = true
    private var list: List<Photo> = mutableListOf<Photo>()
    /**
     * Index in list of the first item whose date matches the current page's date, set as a side
     * effect of collectItemsWithId.
     */
    private var startIndex = -1
    override fun onPageSelected(position: Int, holder: RecyclerView.ViewHolder) {
        currentPosition = position
        val mediaItem =  list!![position] as MyData
        //  获取同批次对象
        val items = collectItemsWithId(mediaItem.date)
        // collectItemsWithId must run first because it updates startIndex. With dates [5,7,7,7]
        // and position 2, startIndex becomes 1, so the carousel position is 1.
        selectedThumbnailPosition = position - startIndex
        this.thumbnailAdapter?.setItems(items)

        // Items other than the first of a date group have already had their desc cleared, so the
        // description shows only on the group's first item and is hidden elsewhere.
        indicatorBinding?.apply {
            val descText =  indicatorBinding?.descText
            descText?.let {
                it.text = (list[position] as MyData).desc
                it.visibility = if (it.text.isNullOrEmpty()) View.GONE else View.VISIBLE
            }

            //  只有近似照片且大于一张时才显示缩略图
            if (items.size > 1) {
                recycler.visibility = View.VISIBLE
                recycler.smoothScrollToPosition(position - startIndex)
            } else {
                recycler.visibility = View.GONE
            }

            // The gap view is shown exactly when the carousel is shown.
            gap.visibility = if(recycler.visibility == View.VISIBLE) View.VISIBLE else View.GONE

            // Video pages hide the text block and show the player controls with the file size;
            // photo pages show name and date and hide the controls.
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
                infoText.text =  (list[position] as MyData).displayName + "\n" + TimeToolKit.convertTimstampToDefaultTimeZone(   (list[position] as MyData).date.toString(), "yyyy/MM/dd")

                // 播放控制器与视频大小
                playerControlView.visibility = View.GONE
                playerControlView.findViewById<TextView>(R.id.tv_video_size)?.let {
                    it.text = ""
                }
            }
        }
        // Runs for every page, not only video pages, so a previous page's pending auto-play is
        // cancelled and its video is reset.
        scheduleVideoAutoPlay(holder)
    }

    /**
     * 收集时间戳相同的目标项
     * @param targetId 目标时间戳
     */
    private fun collectItemsWithId(targetId: Long): ArrayList<Photo> {
        // Collects, in list order, every item whose date equals targetId; the local list shadows
        // the field, and this.list is the full data.
        val list = java.util.ArrayList<Photo>()
        this.list.forEach { item ->
            if ( (item as MyData).date == targetId) {
                list.add(item)
            }
        }
        // Clears desc on every matching item except the first, mutating the shared data objects;
        // for 0 or 1 matches the range 1..size-1 is empty.
        for (i in 1..list.size-1) {
            (list[i] as MyData).desc = ""
        }

        // Stops at the first match, so startIndex is the lowest index with this date; with no
        // match it keeps its previous value.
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
        builder: ImageViewerBuilder,
        dataList: List<Photo>,
        clickedImageView: View?
    ) {
        this.activity = activity
        // The view model is scoped to the activity, so dismiss and setCurrentItem calls reach the
        // viewer shown in that activity.
        viewModel = ViewModelProvider(activity).get(ImageViewerActionViewModel::class.java)
        activity.lifecycle.addObserver(this)

        builder.setViewerCallback(this)
        builder.setOverlayCustomizer(this)
        builder.setVHCustomizer(this)

        // The list is replaced by reference, so desc changes made later in collectItemsWithId are
        // visible to anyone holding dataList.
        this.list = dataList

        // dataList must be a java.util.ArrayList at runtime or this cast throws. The adapter
        // starts with the whole list until the first page change replaces its items with one date
        // group.
        thumbnailAdapter = ThumbnailRecyclerAdapter(dataList as ArrayList<Photo>)
    }

    /**
     * Reads thumbnailAdapter and viewModel, so open() must have run first for the carousel and
     * buttons to be wired.
     */
    override fun provideView(parent: ViewGroup): View {
        val root = LayoutIndicatorBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            .apply {
                indicatorBinding = this

                // 返回按钮
                backText.setOnThrottledClickListener {
                    viewModel?.dismiss()
                }

                // 轮播图
                recycler.run {
                    // The carousel runs flat with no 3D and no alpha effect; selecting item n
                    // jumps the viewer to list position n + startIndex.
                    adapter = thumbnailAdapter

                    set3DItem(false)
                    setAlpha(false)
                    setFlat(true)
                    setItemSelectListener(object : CarouselLayoutManager.OnSelected {
                        override fun onItemSelected(position: Int) {
                            viewModel?.setCurrentItem(position + startIndex)
                        }
                    })
                }

                // 轮播图点击事件
                thumbnailAdapter?.setListener(object : ThumbnailRecyclerAdapter.OnItemClickListener {
                    override fun onItemClick(item: Photo, position: Int) {
                        // 只有当点击的位置不等于当前位置时执行滚动操作
                        if(position != selectedThumbnailPosition) {
                            // Converts the carousel index back to a list index and stores it, so a
                            // second click on the same thumbnail does nothing.
                            viewModel?.setCurrentItem(startIndex + position)
                            recycler.smoothScrollToPosition(position)
                            selectedThumbnailPosition = position
                        }
                    }
                })
        }
        return root.root
    }

    /**
     * Called per new view holder; each branch attaches its own tap handling, and taps on photos
     * and videos toggle the overlay instead of closing it.
     */
    override fun initialize(position: Int, holder: RecyclerView.ViewHolder) {

        when (holder) {
            is SubsamplingViewHolder -> {
                holder.binding.subsamplingView.setOnThrottledClickListener {
                    viewModel?.dismiss()
                }
            }

            is PhotoViewHolder -> {
                // The field keeps only the binding of the last photo holder created; each holder
                // gets its own inflated layout added to its root.
                photoLayoutBinding = ItemPhotoCustomLayoutBinding.inflate(
                    LayoutInflater.from(
                        holder.binding.root.context
                    )
                )

                holder.binding.root.addView(photoLayoutBinding!!.root)
                holder.binding.photoView.setOnThrottledClickListener {
                    toggleOverlay(holder)
                }
            }

            is VideoViewHolder -> {
                videoLayoutBinding = ItemVideoCustomLayoutBinding.inflate(
                    LayoutInflater.from(
                        holder.binding.root.context
                    )
                )

                indicatorBinding?.apply {
                    // The listener is set on the shared overlay's fullscreen button, and it is
                    // only set if provideView has already run. The video used is the currently
                    // auto-playing holder's, or this holder's if none is scheduled yet.
                    playerControlView.findViewById<View>(R.id.btn_fullscreen)?.setOnThrottledClickListener {
                        val currentActivity = ActivityStack.currentActivity()
                        val videoView = (videoHolder ?: holder).itemView.findViewById<ExoVideoView>(R.id.videoView)
                        val playerControlView = indicatorBinding!!.playerControlView
                        FullVideoActivity.start(currentActivity, videoView, playerControlView)

                        // Reads the top activity again after FullVideoActivity.start, so the
                        // rotate transition applies to whichever activity is current at that
                        // point.
                        ActivityStack.currentActivity().overridePendingTransition(R.anim.rotate_in_right, R.anim.rotate_out_left)
                    }
                }


                holder.binding.root.addView(videoLayoutBinding!!.root)
                holder.binding.videoView.setOnThrottledClickListener {
                    toggleOverlay(holder)
                }

                // 监听容器大小变化并同步布局
                holder.binding.videoContainer.viewTreeObserver.addOnGlobalLayoutListener(
                    LayoutSizeSyncListener(holder)
                )
            }
        }
    }

    /**
     * All per-page content updates happen in onPageSelected instead.
     */
    override fun bind(position: Int, data: Photo, holder: RecyclerView.ViewHolder) {
        // 无需额外处理
    }

    /**
     * 布局尺寸同步监听器
     */
    private class LayoutSizeSyncListener(
        private val holder: RecyclerView.ViewHolder
    ) : ViewTreeObserver.OnGlobalLayoutListener {
        /**
         * Runs on every layout pass of the container, since it is never removed, and copies the
         * container's measured size onto the video view so the two stay the same size.
         */
        override fun onGlobalLayout() {
            val binding = (holder as VideoViewHolder).binding
            // Detached containers are skipped; their measured sizes may be stale.
            if (binding.videoContainer.isAttachedToWindow) {
                // 获取容器实际尺寸
                val width = binding.videoContainer.measuredWidth
                val height = binding.videoContainer.measuredHeight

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

    override fun onRestore(
        holder: RecyclerView.ViewHolder,
        targetView: View,
        offset: Float
    ) {
        // Restores the overlay once a drag gesture is undone.
        indicatorBinding?.container?.visibility = View.VISIBLE
    }

    override fun onDrag(
        holder: RecyclerView.ViewHolder,
        targetView: View,
        offset: Float
    ) {
        // Hides the whole overlay while the page is being dragged.
        indicatorBinding?.container?.visibility = View.GONE
    }

    /**
     * Fades the item's decoration and the overlay out over 200 ms and then releases state. The
     * animations run on views fetched before release() nulls the binding.
     */
    override fun onRelease(
        holder: RecyclerView.ViewHolder,
        targetView: View
    ) {
        // 隐藏播放控制器
        indicatorBinding?.playerControlView?.visibility =  View.GONE

        holder.itemView.findViewById<View>(R.id.customizeDecor)?.animate()?.setDuration(200)?.alpha(0f)?.start()
        indicatorBinding?.container?.animate()?.setDuration(200)?.alpha(0f)?.start()
        release()
    }

    /**
     * 切换图片数据覆盖层
     */
    private fun toggleOverlay(holder: RecyclerView.ViewHolder) {
        // While the video is fullscreen, taps do not change the overlay.
        if(ExoVideoView2.isFullScreen()) return

        //  切换指示层
        indicatorBinding?.indicator?.animate()?.setDuration(300)?.translationY(if(indicatorShow) -100.0f else 0f)?.alpha(if(indicatorShow) 0f else 1f)?.start()
        //  切换底部栏
        indicatorBinding?.footer?.animate()?.setDuration(300)?.translationY(if(indicatorShow) 100.0f else 0f)?.alpha(if(indicatorShow) 0f else 1f)?.start()

        // Flipped after both animations start. The indicator slides up 100 and the footer slides
        // down 100 while fading out, and both return to 0 and full alpha on the next tap.
        indicatorShow = !indicatorShow
    }

    /**
     * Carousel index of the current page within its date group; -1 until the first page is
     * selected.
     */
    private var selectedThumbnailPosition = -1

    /**
     * 资源清理
     */
    private fun release() {
        // Stops lifecycle callbacks and drops the activity, timer, video holder and binding;
        // viewModel and thumbnailAdapter are kept.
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
        // The lazy lookup only runs inside the resume, pause and destroy branches. It yields null
        // when no video holder is set.
        val player by lazy {
            videoHolder?.itemView?.findViewById<ExoVideoView>(R.id.videoView) ?: null
        }
        when (event) {
            Lifecycle.Event.ON_RESUME -> player?.let{
                it.play()
            }

            Lifecycle.Event.ON_PAUSE -> player?.let{
                it.pause()
            }

            // On destroy the player is released and any pending auto-play timer is cancelled.
            Lifecycle.Event.ON_DESTROY -> {
                player?.let{
                    it.release()
                }
                disposable?.dispose()
                disposable = null
            }

            else -> {}
        }
    }

    private fun scheduleVideoAutoPlay(holder: RecyclerView.ViewHolder) {
        // Cancels any auto-play still waiting from the previous page before that page's video is
        // reset.
        disposable?.dispose()
        videoHolder?.binding?.let {
            it.videoView.reset()
        }

        // On a photo page videoHolder is not replaced, so the previous video holder stays
        // referenced.
        if (holder is VideoViewHolder) {
            val observer = VideoAutoPlaySubscriber(
                holder.binding.videoView, holder,
                this, holder.binding.videoView.getViewLifecycleOwner().lifecycle
            )
            // Waits for Config.durationTransformer plus 50 ms before firing once on the main
            // thread, after the viewer's transition duration has passed.
            Observable.timer(
                Config.durationTransformer + 50,
                TimeUnit.MILLISECONDS
            ).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(observer)
            // The subscriber itself is stored as the disposable, so dispose() elsewhere cancels
            // this timer.
            disposable = observer
            videoHolder = holder
        }
    }

    /**
     * Timer subscriber bound to the video view's lifecycle owner; its single emission starts
     * playback.
     */
    private class VideoAutoPlaySubscriber(
        private val videoView: ExoVideoView2,
        private val holder: RecyclerView.ViewHolder,
        private val customizer: SimpleViewerCustomizer,
        lifecycle: Lifecycle
    ) : LifecycleBoundObserver<Long>(lifecycle) {

        /**
         * The timer emits one value, which is forwarded but not used by autoPlay.
         */
        override fun onNext(value: Long) {
            autoPlay((value as Number).toLong())
        }

        /**
         * timeMs is not read; the outcome depends only on viewer state and the thumbnail drawable.
         */
        fun autoPlay(timeMs: Long) {
            // While ImageViewerHelper.isViewerOpen() is true, playback goes through
            // videoView.play() and skips the shared controls.
            if(ImageViewerHelper.isViewerOpen()){
                videoView.play()
            }else{
                // 横向视频才显示全屏按钮
                try{
                    val imageView =  holder.itemView.findViewById<ImageView>(R.id.imageView)
                    customizer.indicatorBinding?.playerControlView?.findViewById<View>(R.id.btn_fullscreen)?.let {
                        val drawable = imageView?.drawable
                        // Fullscreen is offered only for landscape thumbnails: a 1920x1080
                        // drawable shows the button, while 1080x1920 or a missing drawable hides
                        // it.
                        it.visibility = if(drawable != null && drawable.intrinsicWidth > drawable.intrinsicHeight) View.VISIBLE else View.GONE
                    }
                }catch (e : NullPointerException){
                }
                // Binds the shared control view to this video's player before playback starts, so
                // the controls drive the current page's video.
                customizer.indicatorBinding?.playerControlView?.setPlayer(videoView.player)
                videoView.play()
            }
        }
    }
}
