/*
 * Builds the image and video blocks of chat messages and loads their pictures with Glide. The
 * render functions (single, two, multi-row and grid) size each card from the item's pixel width
 * and height through computeLayoutParams and nest cards from createImageLayout inside
 * FlexboxLayouts. They then insert the block at index 0 of the holder's content layout and set its
 * width and background. Each card's bindImageItem starts its load and sends taps to
 * loadImageEntry, which registers the view and opens ChatImageViewer. Unless a download URL was
 * already marked loaded, stills load in two stages: a preview URL, then the download URL with
 * progress. Names ending in .gif load a preview and then an animated WebP request. All cells share
 * the object's state: loadedFileNames lets marked download URLs skip that chain, failedUrls hides
 * the spinner for previews that failed before, screenWidthDp caches the screen width on first use,
 * and gifDrawable holds the latest animated result.
 */
package com.renvovan.rainbowchat.kt

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import app.AppHolder
import app.chat.ChatImageViewer
import chat.MyData
import com.bumptech.glide.Glide
import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation
import com.bumptech.glide.integration.webp.decoder.WebpFrameLoader
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.selsatec.android.widget.WidgetUtils
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.JustifyContent
import com.makeramen.roundedimageview.RoundedImageView
import com.renvovan.progress.CustomProgressBar
import com.renvovan.progress.loadDrawableWithProgress
import com.renvovan.rainbowchat.R
import com.renvovan.rainbowchat.bean.Message2
import com.renvovan.rainbowchat.logic.chat_root.ChattingListViewHolder
import com.renvovan.rainbowchat.logic.chat_root.model.MultiTypeMeta.MIVTFileItem
import com.renvovan.rainbowchat.logic.chat_root.sendimg.SendImageHelper
import com.renvovan.rainbowchat.logic.chat_root.sendshortvideo.ReceivedShortVideoHelper
import app.util.AppHelper
import app.util.AppLog
import graphics.BitmapUtils
import app.image.ImageViewRegistry
import java.lang.reflect.Field
import listener.ProgressListener
import com.bumptech.glide.request.target.Target
import menu.DisplayUtils

object ImageChatManager {
    /**
     * Written only inside loadGifImageBaseUrl. It is public and shared by every cell, so it points
     * at whichever animated WebP result arrived last, not at the drawable a given view is showing.
     */
    var gifDrawable: WebpDrawable? = null

    // 已加载过的图片地址
    private val loadedFileNames = mutableSetOf<String>()

    /**
     * Preview URLs whose load failed on the GIF path in loadAvatar. loadImageFile reads it so that
     * later binds of the same file do not show the spinner again. The non-GIF path never adds to
     * it, and nothing in this object removes entries.
     */
    private val failedUrls = mutableSetOf<String>()

    /**
     * The -1 sentinel makes getMaxImageWidth measure only once. That is the only assignment, so a
     * later rotation or window resize keeps the first width.
     */
    private var screenWidthDp = -1 // 屏幕宽度（dp），首次使用时计算

    /**
     * 绑定图片或视频消息项到对应的视图组件
     * @param context 上下文
     * @param message 消息对象
     * @param from 发送方ID
     * @param chatType 聊天类型
     * @param item 文件信息对象
     * @param senderDisplayName 发送者显示名称
     * @param imageView 图片视图
     * @param progress 进度条
     * @param tvTime 时间文本视图
     * @param ivPlayIco 播放图标视图
     * @param isVideo 是否为视频
     * @param showSize 是否显示大小
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private fun bindImageItem(
        context: Context, message: Message2, from: String?, chatType: String?,
        item: MIVTFileItem, senderDisplayName: String?,
        imageView: ImageView, progress: CustomProgressBar,
        tvTime: TextView, ivPlayIco: ImageView,
        isVideo: Boolean, showSize: Boolean,
    ) {
        // fn is passed on as the file name for the URL helpers. The still-image branch
        // force-unwraps it, so a null md5 throws there.
        val fn = item.fileMd5

        /**
         * 图片 ---> 播放视频，点击视频播放按钮；<br>
         * 图片 ---> 点击大图显示图片，点击图片全屏显示；
         */
        if (isVideo) {
            // The play icon starts hidden even for videos. loadImage receives it as playIco with
            // isExpand true and shows it once the thumbnail comes from a cache. The progress
            // callbacks also hand it to updateProgress.
            ivPlayIco.visibility = View.GONE
            // The icon and the image open the same viewer entry, so a tap anywhere on a video card
            // behaves the same.
            ivPlayIco.setOnClickListener {
                loadImageEntry(
                    context, message, from, chatType,
                    item, senderDisplayName, imageView, isVideo
                )
            }
            imageView.setOnClickListener {
                loadImageEntry(
                    context, message, from, chatType,
                    item, senderDisplayName, imageView, isVideo
                )
            }
            // 视频：加载缩略图
            val url = AppHelper.getImageThumbUrl(fn)
            // isExpand is true here, so the spinner shows at once and the label shows a percentage
            // whatever showSize says. A null thumbnail URL throws at the force-unwrap.
            loadImage(context, url!!, null, progress, imageView, tvTime, showSize, true, ivPlayIco)
        } else {
            ivPlayIco.visibility = View.GONE
            // loadImageFile either takes a plain fast load, when the download URL was marked
            // before, or runs the preview-then-download chain.
            loadImageFile(context, fn!!, imageView, progress, tvTime, showSize)

            // The handler captures isVideo false, so a tap opens the list download URL in the
            // viewer.
            imageView.setOnClickListener {
                loadImageEntry(
                    context, message, from, chatType,
                    item, senderDisplayName, imageView, isVideo
                )
            }
        }
    }


    // 创建单张图片卡片（图片、进度条、进度文字、播放图标）
    private fun createImageLayout(
        context: Context,
        message: Message2,
        layoutW: Int,
        layoutH: Int,
        from: String?,
        chatType: String?,
        item: MIVTFileItem,
        senderDisplayName: String?,
        isSingle: Boolean,
        showSize: Boolean = false
    ): FrameLayout {
        // 创建卡片对象的参数
        val lp = FrameLayout.LayoutParams(layoutW, layoutH)
        // The add order below sets the z-order in the FrameLayout: the image sits at the bottom,
        // with the centered spinner, the top-start label and the centered play icon drawn over it.
        val cardContainer = FrameLayout(context)
        val progress = createProgressBar(context)
        val tvTime = createTimeView(context)
        val ivPlayIco = createPlayIcon(context)

        cardContainer.layoutParams = lp

        val imageView: RoundedImageView = createRoundedImageView(context)
        // Card and image share the same params object, so the image fills the whole card.
        imageView.layoutParams = lp
        cardContainer.addView(imageView)
        cardContainer.addView(progress)
        cardContainer.addView(tvTime)
        cardContainer.addView(ivPlayIco)
        // isSingle goes into bindImageItem's isVideo slot. When it is true the card loads a video
        // thumbnail and a tap opens the short-video URL.
        bindImageItem(
            context, message, from, chatType, item, senderDisplayName, imageView,
            progress, tvTime, ivPlayIco, isSingle, showSize
        )
        return cardContainer
    }

    /**
     * default_avatar shows until Glide replaces it. CENTER_CROP lets a picture of any ratio fill
     * the card sizes the render functions compute, cropping whatever overflows.
     */
    private fun createRoundedImageView(context: Context): RoundedImageView {
        val iv = RoundedImageView(context)
        iv.mutateBackground(true)
        iv.isLongClickable = true
        iv.cornerRadius = WidgetUtils.dp2px(context, 5.0f)
        iv.scaleType = ImageView.ScaleType.CENTER_CROP
        iv.setImageResource(R.drawable.default_avatar)
        return iv
    }

    /**
     * 计算图片布局的LayoutParams
     * @param context 上下文对象
     * @param imageWidth 图片宽度
     * @param imageHeight 图片高度
     * @param scaleValue 缩放比例
     * @return 包含计算结果的LayoutParams对象
     */
    fun computeLayoutParams(
        context: Context, imageWidth: Int?, imageHeight: Int?, scaleValue: Float = 1f
    ): ViewGroup.LayoutParams {
        // A null width or height counts as landscape, and vwidth then falls back to the golden
        // ratio, so an item without a size renders as a 1.618:1 card.
        val isHorizontal: Boolean = isLandscape(imageWidth, imageHeight)
        val vwidth =
            if (imageWidth == null || imageHeight == null) GOLDEN_RATIO else imageWidth * 1f / (imageHeight * 1f)
        // maxWidth is the screen's pixel width minus 150 dp. It caps only the landscape branch.
        val maxWidth: Int = getScreenWidth() - BitmapUtils.dp2px(context, CHAT_BUBBLE_PADDING)
        var width = 0
        var height = 0
        // Example with M = dp2px(max image width) = 560 px and maxWidth = 780 px: a 1600x900 image
        // gives vwidth 1.78 and width 995. That reaches 780, so width drops to 560 and height to
        // 315. If 100 dp in pixels is more than 315, height is raised to it and the card no longer
        // keeps the image ratio.
        if (isHorizontal) {
            height = BitmapUtils.dp2px(context, getMaxImageWidth(context))
            width = (height * vwidth).toInt()
            if (width >= maxWidth) {
                width = BitmapUtils.dp2px(context, getMaxImageWidth(context))
                height = (width / vwidth).toInt()
            }
            debug("isHor w:$imageWidth,h:$imageHeight,width:$width")
            height = if (height < BitmapUtils.dp2px(
                    context, MIN_CARD_HEIGHT_DP
                )
            ) BitmapUtils.dp2px(context, MIN_CARD_HEIGHT_DP) else height
        } else {
            // Portrait always takes the full width M. With M = 560, a 900x1600 image gives height
            // 995, which is above the 906 minimum (560 × 1.618) and is kept. A 1000x1100 image
            // gives 616, which is raised to 906, so near-square portraits still render tall.
            val default = BitmapUtils.dp2px(context, getMaxImageWidth(context))
            width = default
            height = (default / vwidth).toInt()
            debug("isVer w:$imageWidth,h:$imageHeight,width:$width")
            height = if (height < (width * GOLDEN_RATIO).toInt()) (width * GOLDEN_RATIO).toInt() else height
        }
        // scaleValue scales both sides after all the clamping. renderNineGrid passes 0.618 and 0.5
        // to get column-sized cards. Truncation happens twice, so a result can come out a pixel
        // short.
        return ViewGroup.LayoutParams(
            (width * scaleValue).toInt(), (height * scaleValue).toInt()
        )
    }

    /**
     * 构建左右排列的两张图片的行布局
     *
     * @param context 上下文环境，用于创建视图
     * @param mivtFileItem0 左侧图片的文件信息
     * @param mivtFileItem1 右侧图片的文件信息
     * @param cardW 指定的宽度，为空时使用图片自身宽度
     * @param cardH 指定的高度，为空时按黄金比例计算
     * @param isSingle 是否为视频类型资源
     * @return 初始化完成的 FlexboxLayout 组件
     */
    private fun buildTwoImageRow(
        context: Context,
        message: Message2,
        mivtFileItem0: MIVTFileItem,
        mivtFileItem1: MIVTFileItem,
        senderDisplayName: String?,
        from: String?,
        chatType: String?,
        cardW: Int? = null,
        cardH: Int? = null,
        isSingle: Boolean,
    ): FlexboxLayout {
        // 判断左右两张图片是否与父布局方向相同
        val isLeftImageSameOrientation: Boolean =
            isLandscape(mivtFileItem0.w, mivtFileItem0.h)
        // Items without a width or height count as landscape here as well.
        val isRightImageSameOrientation: Boolean =
            isLandscape(mivtFileItem1.w, mivtFileItem1.h)
        // 创建一个水平布局的 FlexboxLayout
        val horizontalContainerLayout = FlexboxLayout(context)
        horizontalContainerLayout.justifyContent = JustifyContent.SPACE_BETWEEN
        horizontalContainerLayout.flexDirection =
            FlexDirection.ROW
        // cardW and cardH replace the left item's size only as inputs to the ratio
        // computeLayoutParams uses, not as the card size. renderMultiImages passes its container
        // width and tail height here. A cardH given alone, with the item's own w, yields a ratio
        // of w to cardH.
        val vlp1 = computeLayoutParams(
            context,
            if (cardW == null) mivtFileItem0.w else cardW,
            if (cardH == null) mivtFileItem0.h else cardH
        )
        val subViewHalfWidth = (vlp1.width * 0.5).toInt()
        // Without cardH each card is half the width wide and 1.618 × half tall, e.g. width 560
        // gives 280 x 453 cards. With cardH the computed height is used as is.
        val subViewHalfHeight = if (cardH == null) (vlp1.width * 1.618 * 0.5).toInt() else vlp1.height
        // 根据左右两张图的方向设置容器尺寸和布局
        if (isSameOrientation(isLeftImageSameOrientation, isRightImageSameOrientation)) {
            // 两张图片方向一致，正常宽度
            val containerWidth = vlp1.width + dpToPx(context)
            horizontalContainerLayout.layoutParams = FlexboxLayout.LayoutParams(
                containerWidth, subViewHalfHeight
            )
            val cardContainer1 = createImageLayout(
                context,
                message,
                subViewHalfWidth,
                subViewHalfHeight,
                from,
                chatType,
                mivtFileItem0,
                senderDisplayName,
                isSingle
            )
            val cardContainer2 = createImageLayout(
                context,
                message,
                subViewHalfWidth,
                subViewHalfHeight,
                from,
                chatType,
                mivtFileItem1,
                senderDisplayName,
                isSingle
            )
            horizontalContainerLayout.addView(cardContainer1)
            horizontalContainerLayout.addView(cardContainer2)
        } else {
            // 两张图片方向不一致，使用不同的尺寸比例
            if (isLeftImageSameOrientation) {
                // Mixed orientation: the landscape picture gets 60% of the width and the portrait
                // one 40%. When the left one is landscape, the widths come from the left item's
                // vlp1.
                val containerWidth = vlp1.width + dpToPx(context)
                horizontalContainerLayout.layoutParams = FlexboxLayout.LayoutParams(
                    containerWidth, subViewHalfHeight
                )
                val cardContainer1 = createImageLayout(
                    context,
                    message,
                    (vlp1.width * 0.6).toInt(),
                    subViewHalfHeight,
                    from,
                    chatType,
                    mivtFileItem0,
                    senderDisplayName,
                    isSingle
                )
                val cardContainer2 = createImageLayout(
                    context,
                    message,
                    (vlp1.width * 0.4).toInt(),
                    subViewHalfHeight,
                    from,
                    chatType,
                    mivtFileItem1,
                    senderDisplayName,
                    isSingle
                )
                horizontalContainerLayout.addView(cardContainer1)
                horizontalContainerLayout.addView(cardContainer2)
            } else {
                // 左图不同向，右图同向，调整宽度比例
                val vlp2 = computeLayoutParams(
                    context,
                    if (cardW == null) mivtFileItem1.w else cardW,
                    if (cardH == null) mivtFileItem1.h else cardH
                )
                val containerWidth = vlp2.width + dpToPx(context)
                horizontalContainerLayout.layoutParams = FlexboxLayout.LayoutParams(
                    containerWidth, subViewHalfHeight
                )
                val cardContainer1 = createImageLayout(
                    context,
                    message,
                    (vlp2.width * 0.4).toInt(),
                    subViewHalfHeight,
                    from,
                    chatType,
                    mivtFileItem0,
                    senderDisplayName,
                    isSingle
                )
                val cardContainer2 = createImageLayout(
                    context,
                    message,
                    (vlp2.width * 0.6).toInt(),
                    subViewHalfHeight,
                    from,
                    chatType,
                    mivtFileItem1,
                    senderDisplayName,
                    isSingle
                )
                horizontalContainerLayout.addView(cardContainer1)
                horizontalContainerLayout.addView(cardContainer2)
            }
        }
        // 返回最终的布局结果
        return horizontalContainerLayout
    }


    // 最大图片宽度（dp）
    private fun getMaxImageWidth(context: Context): Float {
        // Returns dp, not pixels: the screen width minus 120 dp, never below 280 dp. Example: a
        // 411 dp screen gives 291 dp, and a 360 dp screen gives 240, which is raised to 280.
        if (screenWidthDp < 0) {
            screenWidthDp = getScreenWidthDp(context)
            AppLog.logVerbose("constWidthAndHeight", screenWidthDp.toString())
        }
        val valueHeight = (screenWidthDp - MARGIN_BETWEEN_CARDS_DP).coerceAtLeast(MAX_IMAGE_WIDTH_MIN_DP)
        return valueHeight
    }

    /**
     * 创建一个用于显示播放图标的ImageView实例
     * @param context Context - 上下文环境，用于创建视图
     * @return ImageView - 配置好的播放图标ImageView实例
     */
    private fun createPlayIcon(context: Context): ImageView {
        val playIcon = ImageView(context)
        // 设置布局参数约束
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        playIcon.layoutParams = layoutParams
        // This second params object replaces the first one, so the icon ends up centered over the
        // card at its own size.
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        params.gravity = Gravity.CENTER
        playIcon.layoutParams = params
        // 设置缩放类型
        playIcon.scaleType = ImageView.ScaleType.CENTER_CROP
        // 设置播放图片
        playIcon.setImageResource(R.drawable.ic_play_ico)
        // 设置播放按钮可见性
        playIcon.visibility = View.GONE
        return playIcon
    }


    /**
     * 检查指定文件名是否已加载
     * @param fileName 文件名
     * @return 如果文件已加载则返回true，否则返回false
     */
    private fun isLoaded(fileName: String): Boolean {
        // This is an exact string match. loadImageFile passes the download URL here, and loadImage
        // and the GIF chain record that URL through markLoaded.
        return loadedFileNames.contains(fileName)
    }

    /**
     * 创建一个 CustomProgressBar 实例，并设置其布局参数
     * @param context 上下文对象
     * @return 配置好的 CustomProgressBar 实例
     */
    private fun createProgressBar(context: Context): CustomProgressBar {
        // A 45 dp square spinner centered on the card. It stays hidden until loadImage in expanded
        // mode or loadImageFile makes it visible.
        val progress = CustomProgressBar(context)
        // 设置布局参数，使其居中显示
        val layoutParams = FrameLayout.LayoutParams(
            BitmapUtils.dp2px(context, 45.0f), BitmapUtils.dp2px(context, 45.0f)
        )
        layoutParams.gravity = Gravity.CENTER
        progress.layoutParams = layoutParams
        // 设置进度条初始状态为不可见
        progress.visibility = View.GONE
        return progress
    }

    /**
     * 创建并返回一个TextView实例，用于显示时间信息
     * @param context 上下文对象
     * @return 配置好的TextView实例
     */
    private fun createTimeView(context: Context): TextView {
        // The label overlays the card's top-start corner, 4 dp from the start edge and 6 dp from
        // the top. It stays hidden until the first progress callback in loadImage shows it.
        val timeView = TextView(context)
        // 设置布局参数
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.gravity = Gravity.START or Gravity.TOP
        layoutParams.setMargins(
            DimenUtils.dp(SIZE_4_DP), DimenUtils.dp(6), 0, 0
        )
        timeView.layoutParams = layoutParams
        // 设置填充、文本居中、背景资源和文字颜色
        timeView.setPadding(DimenUtils.dp(6), 0, DimenUtils.dp(6), 0)
        timeView.gravity = Gravity.CENTER
        timeView.setBackgroundResource(R.drawable.chat_corner_time_bg)
        timeView.setTextColor(ContextCompat.getColor(context, android.R.color.white))
        // 设置文字大小和初始可见性
        timeView.textSize = DimenUtils.sp(4f)
        timeView.visibility = View.GONE
        return timeView
    }

    /**
     * 获取屏幕宽度（像素）
     */
    private fun getScreenWidth(): Int {
        // Uses the application context from AppHolder rather than a caller's context. The value is
        // in pixels, unlike screenWidthDp.
        val screenSize = DisplayUtils.getScreenSize(AppHolder.getContext())
        return screenSize.x
    }


    /**
     * Square images count as landscape, and so does any item whose width or height is null. Every
     * layout choice in the render functions goes through this test.
     */
    private fun isLandscape(width: Int?, height: Int?): Boolean {
        return width == null || height == null || width >= height
    }


    /**
     * 加载图片至ImageView
     * @param context 上下文环境
     * @param imageUrl 图片链接
     * @param placeholder 占位图
     * @param progress 进度条控件
     * @param imageView 目标ImageView
     * @param tvTime 进度显示控件
     * @param showSize 是否显示已下载大小
     * @param isExpand 是否显示进度条和百分比
     * @param playIco 播放图标
     */
    internal fun loadImage(
        context: Context,
        imageUrl: String,
        placeholder: Drawable?,
        progress: CustomProgressBar,
        imageView: ImageView,
        tvTime: TextView,
        showSize: Boolean,
        isExpand: Boolean,
        playIco: ImageView? = null
    ) {
        // The URL is recorded before the request starts, not on success. A later loadImageFile for
        // the same download URL therefore takes the fast path even if this load failed or is still
        // running.
        markLoaded(imageUrl)
        // Only expanded mode (video thumbnails) shows the spinner up front. In the other mode the
        // caller decides whether it is visible.
        if (isExpand) {
            progress.visibility = View.VISIBLE
        }
        // The request is bound to the application context, so it follows no Activity lifecycle.
        // The caller's context goes only to loadDrawableWithProgress.
        Glide.with(AppHolder.getContext()).loadDrawableWithProgress(
            context,
            imageUrl,
            object : ProgressListener<Drawable> {
                // 进度加载
                override fun onProgress(
                    progress1: Long,
                    max: Long,
                    progressFloat: Float
                ) {
                    // progress1 and max are both formatted with formatFileSize, for the log and
                    // for the size label. progressFloat is shown as a truncated percentage.
                    val valueLoadWebUrl = progress1.toDouble()
                    val valueMax = max.toDouble()
                    val valueProgressFloat = valueLoadWebUrl.let { BitmapUtils.formatFileSize(it.toLong()) }
                    val valueProgressSize = valueMax.let { BitmapUtils.formatFileSize(it.toLong()) }
                    AppLog.logVerbose(
                        "GlideProgress",
                        "网址："+imageUrl+"   "+valueProgressFloat + "/" + valueProgressSize + "   " + progressFloat
                    )
                    tvTime.visibility = View.VISIBLE
                    // Expanded mode and plain mode show a whole percent, e.g. 42.7 becomes "42%".
                    // Only showSize without isExpand shows downloaded/total. Single-image cards
                    // are built with showSize true and reach here through loadImageFile with
                    // isExpand false, so they get the size text.
                    tvTime.text = if (isExpand) {
                        "${progressFloat.toInt()}%"
                    } else if (showSize) {
                        "$valueProgressFloat/$valueProgressSize"
                    } else {
                        "${progressFloat.toInt()}%"
                    }
                    progress.updateProgress(progressFloat, tvTime, playIco)
                }
            },
            null,
            null,
            null
        ).diskCacheStrategy(DiskCacheStrategy.ALL)
            .skipMemoryCache(false)
            .placeholder(placeholder)
            .error(placeholder).listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any,
                    target: Target<Drawable>,
                    isFirstResource: Boolean,
                ): Boolean {
                    // Returning false lets Glide go on and show the error drawable, which is the
                    // same placeholder. The label keeps its last text.
                    progress.visibility = View.GONE
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any,
                    target: Target<Drawable>,
                    dataSource: DataSource,
                    isFirstResource: Boolean,
                ): Boolean {
                    // 说明是缓存命中，立刻渲染，这时候不需要渐显动画
                    if (dataSource == DataSource.MEMORY_CACHE || dataSource == DataSource.DATA_DISK_CACHE || dataSource == DataSource.RESOURCE_DISK_CACHE) {
                        AppLog.logVerbose("GlideImageLoad", "Image loaded from cache")
                        // 立即显示图片，不需要动画
                        progress.visibility = View.GONE
                        if (isExpand) playIco?.visibility = View.VISIBLE
                    }
                    // For a remote fetch this listener hides nothing, so the spinner and icon stay
                    // as the progress callbacks left them. Returning false lets Glide put the
                    // drawable into the view itself.
                    return false
                }
            }).into(imageView)
    }

    /**
     * Used only for .gif names. It fetches the preview URL (imageUrl) as a still image with DATA
     * caching, then hands that drawable to loadGifImageBaseUrl as the placeholder for the baseUrl
     * request.
     */
    private fun loadAvatar(
        imageUrl: String,
        baseUrl: String, imageView: ImageView, progressBar: CustomProgressBar,
    ) {
        Glide.with(AppHolder.getContext())
            .load(imageUrl)
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .skipMemoryCache(false)
            .placeholder(null)
            .error(R.drawable.default_avatar)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    errorDrawable: GlideException?,
                    model: Any,
                    target: Target<Drawable>,
                    isFirstResource: Boolean,
                ): Boolean {
                    // Recorded so that loadImageFile will not show the spinner for this preview
                    // URL again. This path makes no further request with baseUrl after a failure.
                    failedUrls.add(imageUrl)
                    progressBar.visibility = View.GONE
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any,
                    target: Target<Drawable>,
                    dataSource: DataSource,
                    isFirstResource: Boolean,
                ): Boolean {
                    // A zero-delay post starts the second request after this callback returns.
                    // baseUrl is marked loaded only here, once the preview has succeeded.
                    imageView.postDelayed({
                        this@ImageChatManager.markLoaded(baseUrl)
                        this@ImageChatManager.loadGifImageBaseUrl(
                            baseUrl, imageView, progressBar, resource
                        )
                    }, 0)
                    return false
                }


            }).into(imageView)
    }

    private fun loadGifImageBaseUrl(
        url: String,
        imageView: ImageView,
        babyProgress: CustomProgressBar,
        placeholder: Drawable?,
    ) {
        fun createRequestListener(): RequestListener<Drawable> = object : RequestListener<Drawable> {
            override fun onLoadFailed(
                errorDrawable: GlideException?,
                model: Any,
                target: Target<Drawable>,
                isFirstResource: Boolean,
            ): Boolean {
                babyProgress.visibility = View.GONE
                return false
            }

            override fun onResourceReady(
                resource: Drawable?,
                model: Any,
                target: Target<Drawable>,
                dataSource: DataSource,
                isFirstResource: Boolean,
            ): Boolean {
                // Only animated WebP results get special handling. Any other drawable just hides
                // the spinner below.
                if (resource is WebpDrawable) {
                    // gifDrawable holds only the latest WebpDrawable delivered here. Each new
                    // animated result replaces the previous one, and the callbacks below act on
                    // the drawable they were registered on.
                    gifDrawable = resource
                    try {
                        // 通过反射缩短每帧的播放时长
                        val webpDrawable = gifDrawable!!
                        // The reflection walks from WebpDrawable.state to WebpState.frameLoader,
                        // then to WebpFrameLoader.webpDecoder and on to the decoder's
                        // mFrameDurations. These are private fields, so if one is missing the
                        // lookup throws, the catch below prints it, and the durations stay
                        // unchanged.
                        val stateField: Field = webpDrawable.javaClass.getDeclaredField("state")
                        stateField.setAccessible(true)
                        val frameLoaderField: Field = Class.forName(
                            "com.bumptech.glide.integration.webp.decoder.WebpDrawable\$WebpState"
                        ).getDeclaredField("frameLoader")
                        frameLoaderField.setAccessible(true)
                        val frameCacheStrategy = WebpFrameLoader.FRAME_CACHE_STRATEGY
                        val field: Field = WebpFrameLoader::class.java.getDeclaredField("webpDecoder")
                        field.setAccessible(true)
                        val gifDecoder = field.get(frameLoaderField.get(stateField.get(resource)))
                        val frameDurationsField: Field =
                            gifDecoder.javaClass.getDeclaredField("mFrameDurations")
                        frameDurationsField.setAccessible(true)
                        // The array is edited in place, so the later set writes back the same
                        // object. Example: [100, 40, 30, 20] becomes [85, 25, 30, 20], because
                        // entries of 30 or less are left alone.
                        val durations: IntArray = frameDurationsField.get(gifDecoder) as IntArray
                        if (durations.isNotEmpty()) {
                            for (i in durations.indices) {
                                if (durations[i] > 30) {
                                    durations[i] -= 15
                                }
                            }
                        }
                        frameDurationsField.set(gifDecoder, durations)
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                    // setLoopCount(1) makes the animation play once. The callback registered next
                    // then rewinds it to the first frame and stops it.
                    gifDrawable!!.setLoopCount(1)
                    gifDrawable!!.registerAnimationCallback(object :
                        Animatable2Compat.AnimationCallback() {
                        override fun onAnimationStart(drawable: Drawable) {
                            super.onAnimationStart(drawable)
                        }

                        override fun onAnimationEnd(drawable: Drawable) {
                            super.onAnimationEnd(drawable)
                            // Acts only when this drawable has actually stopped running. It does
                            // not read the shared field, which any later animated load may
                            // overwrite.
                            if (!resource.isRunning()
                            ) {
                                // Restarting from the first frame and then stopping at once leaves
                                // the drawable at its first frame instead of where playback ended.
                                resource.startFromFirstFrame()
                                resource.stop()
                            }
                            // The callback unregisters itself from its own drawable after
                            // its first end event, so it reacts to at most one animation end.
                            resource.unregisterAnimationCallback(this)
                        }
                    })
                }
                // Hidden on every successful result, animated or not.
                babyProgress.visibility = View.GONE
                return false
            }
        }

        // CenterInside applies to stills. Wrapping it in WebpDrawableTransformation gives animated
        // WebP frames the same transformation. The preview placeholder is also the error drawable,
        // so a failed full load keeps showing the preview. addListener adds this listener to the
        // request without replacing others.
        fun buildRequest(url: String, imageView: ImageView, dr: Drawable?, listener: RequestListener<Drawable>) {
            val bitmapTransformation = com.bumptech.glide.load.resource.bitmap.CenterInside()
            Glide.with(AppHolder.getContext())
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .skipMemoryCache(false)
                .placeholder(dr)
                .error(dr)
                .transform(bitmapTransformation)
                .optionalTransform(
                    WebpDrawable::class.java,
                    WebpDrawableTransformation(bitmapTransformation)
                )
                .addListener(listener)
                .into(imageView)
        }

        buildRequest(url, imageView, placeholder, createRequestListener())
    }


    /**
     * 加载图片文件到ImageView中，先加载缩略图，再加载列表图，gif 图片单独处理
     * @param context 上下文对象
     * @param fileName 图片文件名
     * @param imageView 目标ImageView控件
     * @param progressBar 加载进度显示控件
     * @param tvProgress 进度显示TextView
     * @param showSize 是否显示已下载大小
     */

    fun loadImageFile(
        context: Context,
        fileName: String,
        imageView: ImageView,
        progressBar: CustomProgressBar,
        tvProgress: TextView,
        showSize: Boolean,
    ) {
        // The two URLs differ only in the helper's boolean flag. downloadUrl (false) is the key in
        // loadedFileNames and is also what a tap opens in the viewer. imageUrl (true) is loaded
        // first as the preview.
        val downloadUrl = SendImageHelper.getListImageDownloadURL(fileName, false)
        val imageUrl = SendImageHelper.getListImageDownloadURL(fileName, true)
        // 这张从本地缓存中载入过，瞬间渲染即可
        if (isLoaded(downloadUrl!!)) {
            Glide.with(AppHolder.getContext())
                .load(downloadUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(false)
                .into(imageView)
            return
        } else {
            // 之前加载失败过的地址不再显示进度条
            if (!failedUrls.contains(imageUrl)) {
                progressBar.visibility = View.VISIBLE
            }
        }
        // Names ending in .gif take the preview-then-animated chain through loadAvatar and
        // loadGifImageBaseUrl. All other names take the preview-then-progress chain below.
        if (fileName.endsWith(".gif")) {
            loadAvatar(
                imageUrl!!, downloadUrl, imageView, progressBar
            )
        } else {
            Glide.with(AppHolder.getContext())
                .load(imageUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(false)
                .placeholder(null)
                .error(R.drawable.default_avatar)
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        errorDrawable: GlideException?,
                        model: Any,
                        target: Target<Drawable>,
                        isFirstResource: Boolean,
                    ): Boolean {
                        // If imageUrl fails, this falls back to loading downloadUrl directly.
                        // Posting delays the new request into the same ImageView
                        // until this callback has returned.
                        imageView.postDelayed({
                            this@ImageChatManager.loadImage(
                                context, downloadUrl, null, progressBar, imageView,
                                tvProgress, showSize, false
                            )
                        }, 0)
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any,
                        target: Target<Drawable>,
                        dataSource: DataSource,
                        isFirstResource: Boolean,
                    ): Boolean {
                        // On success the preview drawable becomes loadImage's placeholder and
                        // error drawable. The view keeps showing it while the download URL loads
                        // with progress, and also if that load fails. isExpand false leaves the
                        // spinner as set above and makes the label follow showSize.
                        imageView.postDelayed({
                            this@ImageChatManager.loadImage(
                                context,
                                downloadUrl,
                                placeholder = resource,
                                progressBar,
                                imageView,
                                tvProgress,
                                showSize,
                                false
                            )
                        }, 0)
                        return false
                    }


                }).into(imageView)
        }
    }


    /**
     * 将文件名标记为已加载状态
     * @param fileName 文件名
     */
    fun markLoaded(fileName: String) {
        // Nothing removes entries, so once a URL is marked, every later loadImageFile for it takes
        // the fast path.
        loadedFileNames.add(fileName)
    }


    // 没有宽度信息的文件项使用默认宽高
    fun applySizeDefaults(
        context: Context,
        files: List<MIVTFileItem>,
        constValue: Float = getMaxImageWidth(context),
    ) {
        // Converts constValue from dp to pixels for the item sizes.
        fun scaleBy(dp: Float): Int = BitmapUtils.dp2px(context, dp)

        // Items with a null width become a square of constValue dp in pixels, and any height they
        // had is overwritten. Items with a width but no height are left alone. The default
        // constValue is evaluated per call, e.g. 291 dp on a 411 dp screen. Items are changed in
        // place, so later layout code treats them as square, landscape images.
        files.forEach { item ->
            if (item.w == null) {
                val size = scaleBy(constValue)
                item.w = size
                item.h = size
            }
        }
    }

    /**
     * Truncates the result: 1080 px at density 2.625 gives 411.4, so 411 dp.
     */
    fun getScreenWidthDp(context: Context): Int {
        val displayMetrics = DisplayMetrics()
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val density = displayMetrics.density
        val widthDp = (displayMetrics.widthPixels / density).toInt()
        return widthDp
    }

    /**
     * True when both flags are equal, meaning both images are landscape or both are portrait.
     */
    private fun isSameOrientation(
        isLeftImageSameOrientation: Boolean,
        isRightImageSameOrientation: Boolean,
    ): Boolean =
        (isLeftImageSameOrientation && isRightImageSameOrientation) || (!isLeftImageSameOrientation && !isRightImageSameOrientation)

    /**
     * These helpers truncate toward zero, e.g. scaleByGolden(453) is 279 rather than 280.
     */
    private fun scaleBy035(size: Int): Int = (size * 0.35).toInt()

    private fun scaleByHalf(size: Int): Int = (size * 0.5).toInt()

    private fun scaleByGolden(size: Int): Int = (size * 0.618).toInt()

    private fun scaleBy065(size: Int): Int = (size * 0.65).toInt()

    private fun scaleBy155(size: Int): Int = (size * 1.55).toInt()

    private fun applyContentWidth(holder: ChattingListViewHolder, totalWidth: Int) {
        val container = holder.mvContentMainLayout
        // Only a FlexboxLayout content layout is resized. Its width becomes the block width plus
        // its own start and end padding, e.g. 560 + 12 + 12 = 584. Assigning layoutParams back
        // makes the view request a new layout.
        if (container is FlexboxLayout) {
            val params = container.layoutParams
            params.width = totalWidth + holder.mvContentMainLayout.getPaddingStart() +
                    holder.mvContentMainLayout.getPaddingEnd()
            holder.mvContentMainLayout.layoutParams = params
        }
    }

    private fun applyBackground(
        holder: ChattingListViewHolder,
        cellLayout: View,
        isSender: Boolean,
        isMulti: Boolean,
    ) {
        // Index 0 holds the block from an earlier bind unless it is the mv_chatcontent view, so
        // one old block is removed before the new one goes in front. The content layout needs at
        // least one child, or getChildAt(0) returns null and this throws.
        if (holder.mvContentMainLayout.getChildAt(0).id != R.id.mv_chatcontent) {
            holder.mvContentMainLayout.removeViewAt(0)
        }
        holder.mvContentMainLayout.addView(cellLayout, 0)
        // isSender false clears the background with resource 0. isSender with isMulti uses
        // chat_right_bg, and isSender alone uses chat_left_bg. The render functions pass their own
        // isMulti as isSender and isSelf as isMulti.
        if (!isSender) {
            holder.mvContentMainLayout.setBackgroundResource(0)
        } else if (isMulti) {
            holder.mvContentMainLayout.setBackgroundResource(R.drawable.chat_right_bg)
        } else {
            holder.mvContentMainLayout.setBackgroundResource(R.drawable.chat_left_bg)
        }
    }


    /**
     * 渲染单图消息
     * @param context 上下文
     * @param message 消息对象
     * @param files 图片数据项，只使用第一项
     * @param viewHolder 消息列表的ViewHolder
     */
    fun renderSingleImage(
        context: Context,
        message: Message2,
        files: List<MIVTFileItem>,
        senderDisplayName: String?,
        viewHolder: ChattingListViewHolder,
        from: String?,
        chatType: String?,
        isMulti: Boolean,
        isSelf: Boolean,
        isSingle: Boolean,
    ) {
        // Only the first item is used, and an empty list throws.
        val item = files[0]
        val vlp1 = computeLayoutParams(context, item.w, item.h)
        val layoutParams =
            FrameLayout.LayoutParams(vlp1.width, vlp1.height)
        // Portrait images are refit to width M and at most 1.618 × M tall, which replaces
        // computeLayoutParams' minimum-height rule. Example with M = 560: 900x1600 gives scale
        // 0.5625 and height 995, over the 906 cap, so the result is 509 x 906. 900x1000 gives 560
        // x 622 and is not stretched.
        if (!isLandscape(item.w, item.h)) {
            // 当图片高度大于 maxHeight：width = maxHeight * scale
            var targetWidth = BitmapUtils.dp2px(context, getMaxImageWidth(context))
            val targetHeight = (GOLDEN_RATIO * targetWidth).toInt()
            val scale = item.w / (item.h * 1f)
            var vHeight = (targetWidth / scale).toInt()
            if (vHeight > targetHeight) {
                vHeight = targetHeight
                targetWidth = (vHeight * scale).toInt()
            }
            layoutParams.width = targetWidth
            layoutParams.height = vHeight
        }
        // showSize is true, so a still image's progress label shows downloaded/total size instead
        // of a percent.
        val subView: FrameLayout = createImageLayout(
            context, message, layoutParams.width, layoutParams.height, from,
            chatType, item, senderDisplayName, isSingle, true
        )
        // The content layout is sized from layoutParams.width, which the portrait refit may have
        // lowered below vlp1's width.
        applyContentWidth(viewHolder, layoutParams.width)
        applyBackground(viewHolder, subView, isMulti, isSelf)
    }

    /**
     * Landscape or square sources get a box 200 dp wide and portrait ones a box 130 dp wide, with
     * the height following the source ratio. Example where 200 dp is 400 px: 1600x900 gives 400 x
     * 225. An h of zero makes the ratio infinite and the height 0.
     */
    fun computeThumbnailSize(context: Context, w: Int, h: Int): Point {
        val sizePoint: Point
        if (w >= h) {
            val width = BitmapUtils.dp2px(context, 200.0f)
            val vh = (width / (w * 1.0f / h)).toInt()
            sizePoint = Point(width, vh)
        } else {
            val width = BitmapUtils.dp2px(context, 130.0f)
            val vh = (width / (w * 1.0f / h)).toInt()
            sizePoint = Point(width, vh)
        }
        return sizePoint
    }

    private fun loadImageEntry(
        context: Context, message: Message2,
        from: String?, chatType: String?, item: MIVTFileItem,
        senderDisplayName: String?, ivContentImage: ImageView,
        isVideo:Boolean
    ) {
        // Both branches register the tapped view under the file md5 before opening ChatImageViewer
        // with that key. Both force-unwrap the md5 and the URL. Videos open the short-video
        // download URL with the file length and an empty fourth MyData field.
        if (isVideo) {
            //  视频：使用短视频下载路径
            val url = ReceivedShortVideoHelper.getShortVideoDownloadURL(
                context, item.getFileName(), item.getFileMd5()
            )
            val groupName = item.getFileMd5()
            ImageViewRegistry.register(groupName!!, ivContentImage)
            ChatImageViewer.showChatImages(
                MyData(
                    groupName, url!!,
                    false, "",
                    message.getSenderDisplayName(),
                    message.getDate(), item.getFileLength()
                ), from, chatType, ivContentImage
            )
        } else {
            // 图片：加载缩略图
            val urlShortImage = SendImageHelper.getListImageDownloadURL(item.getFileMd5(), false)
            val groupName = item.getFileMd5()
            ImageViewRegistry.register(groupName!!, ivContentImage)
            ChatImageViewer.showChatImages(
                MyData(
                    groupName, urlShortImage!!,
                    false, senderDisplayName ?: "",
                    message.getSenderDisplayName(),
                    message.getDate(), 0
                ), from, chatType, ivContentImage
            )
        }
    }

    /**
     * Start margin of the progress label, in dp.
     */
    private const val SIZE_4_DP = 4

    /** 黄金比例分割系数 */
    private const val GOLDEN_RATIO = 1.618f

    /** 屏幕宽度计算时的边距，单位为 dp */
    private const val MARGIN_BETWEEN_CARDS_DP = 120f

    /** 最大图片宽度的最小值，单位为 dp */
    private const val MAX_IMAGE_WIDTH_MIN_DP = 280f

    /** 图片卡片最小高度，单位为 dp */
    private const val MIN_CARD_HEIGHT_DP = 100f

    /** 聊天气泡内边距，单位为 dp */
    private const val CHAT_BUBBLE_PADDING = 150f

    fun renderMultiImages(
        context: Context,
        message: Message2,
        files: List<MIVTFileItem>,
        senderDisplayName: String?,
        viewHolder: ChattingListViewHolder,
        from: String?,
        chatType: String?,
        isMulti: Boolean,
        isSelf: Boolean,
        isSingle: Boolean,
    ) {
        // The outer column stacks rows top to bottom. SPACE_BETWEEN with NOWRAP turns the
        // container's leftover height into the 1.5 dp gaps.
        val container = FlexboxLayout(context)
        container.justifyContent = JustifyContent.SPACE_BETWEEN
        container.flexWrap = FlexWrap.NOWRAP
        container.flexDirection = FlexDirection.COLUMN

        // At least two items are required, since files[1] throws otherwise.
        val firstItem = files[0]
        val secondItem = files[1]
        val lastItem = files.last()

        val vlp1 = computeLayoutParams(context, firstItem.w, firstItem.h)
        val consumed: Int

        // allLandscape is computed from the first item alone.
        val allLandscape = isLandscape(firstItem.w, firstItem.h)
        val lastLandscape = isLandscape(lastItem.w, lastItem.h)
        val rowChild: ViewGroup

        // A landscape first item with a portrait last item and an odd count gets a full-width
        // first row 0.618 of its width tall, and the rest follow in pairs. Every other case opens
        // with a pair row and continues in threes.
        if (allLandscape && !lastLandscape && files.size % 2 != 0) {
            consumed = 1
            val w = vlp1.width
            val h = scaleByGolden(w)
            rowChild = createImageLayout(context, message, w, h, from, chatType, firstItem, senderDisplayName, isSingle, showSize = false)
        } else {
            consumed = 2
            val h0 = isLandscape(firstItem.w, firstItem.h)
            // For a landscape first item the pair row's height is fixed at 0.618 of vlp1's width.
            // That value also stands in for the item's height in buildTwoImageRow's ratio.
            // Otherwise the row uses its golden-ratio default.
            val h3 = if (h0) scaleByGolden(vlp1.width) else null
            rowChild = buildTwoImageRow(context, message, firstItem, secondItem, senderDisplayName, from, chatType, cardH = h3, isSingle = isSingle)
        }
        container.addView(rowChild)

        // Example: 7 items with a portrait first one give consumed 2, remaining 5, one full row of
        // 3 and a trailing 2, 3 rows in all. Example: 5 items, landscape first and portrait last,
        // give consumed 1, remaining 4, two rows of 2 and no tail, 3 rows in all.
        val remaining = files.size - consumed
        var fullRows = remaining / 3
        var trailing = remaining % 3
        var totalRows = fullRows + 1 + (if (trailing != 0) 1 else 0)

        var columnsPerRow = 3
        if (allLandscape && !lastLandscape && files.size % 2 != 0) {
            fullRows = remaining / 2
            trailing = remaining % 2
            totalRows = fullRows + 1 + (if (trailing == 0) 0 else 1)
            columnsPerRow = 2
        }

        // The first row's size comes from its own params: a card's params from createImageLayout
        // or the row params set in buildTwoImageRow.
        val firstRowH = rowChild.layoutParams.height
        val firstRowWidth = rowChild.layoutParams.width
        // singleH is the height of every later row: the first row's height for a landscape first
        // item, 0.618 of it otherwise.
        val singleH = if (isLandscape(firstItem.w, firstItem.h)) firstRowH else scaleByGolden(firstRowH)
        // The height adds the first row, each full row, one tail row of the same height and a gap
        // between each pair of rows. Example: first row 300, singleH 300, one full row, a tail and
        // a 3 px gap give 300 + 300 + 300 + 3 × 2 = 906.
        container.layoutParams = FlexboxLayout.LayoutParams(
            firstRowWidth,
            firstRowH + singleH * fullRows +
                    (if (trailing == 0) 0 else if (isLandscape(firstItem.w, firstItem.h)) firstRowH else scaleByGolden(firstRowH))
                    + dpToPx(context) * (totalRows - 1)
        )

        if (fullRows > 0) {
            for (i in 0 until fullRows) {
                // Row i takes columnsPerRow consecutive items, starting right after those the
                // first row used.
                val rowSlice = files.subList(
                    consumed + i * columnsPerRow,
                    consumed + (i + 1) * columnsPerRow
                )
                val rowContainer = FlexboxLayout(context)
                rowContainer.justifyContent = JustifyContent.SPACE_BETWEEN
                // Every full row uses the container width, which equals the first row's width.
                val totalW = container.layoutParams.width
                rowContainer.layoutParams = FlexboxLayout.LayoutParams(totalW, singleH)
                for (item in rowSlice) {
                    // Cells share the width minus the gaps, e.g. 560 px, a 3 px gap and 3 cells
                    // give (560 − 6) / 3 = 184 px each. Integer division may leave a pixel or two,
                    // which SPACE_BETWEEN spreads.
                    val cellW = (container.layoutParams.width - dpToPx(context) * (rowSlice.size - 1)) / rowSlice.size
                    val cellView = createImageLayout(context, message, cellW, singleH, from, chatType, item, senderDisplayName, isSingle, showSize = false)
                    rowContainer.addView(cellView)
                }
                container.addView(rowContainer)
            }
        }

        if (trailing > 0) {
            // The tail holds the last one or two items at the same height as the full rows. One
            // item spans the full width. Two go through buildTwoImageRow with the container width
            // and tail height as size overrides, which also set that row's ratio.
            val rowSlice = files.subList(consumed + fullRows * columnsPerRow, files.size)
            val tailHeight = if (trailing == 0) 0 else if (isLandscape(firstItem.w, firstItem.h)) firstRowH else scaleByGolden(firstRowH)
            if (trailing == 1) {
                val tailView = createImageLayout(context, message, container.layoutParams.width, tailHeight, from, chatType, rowSlice[0], senderDisplayName, isSingle, showSize = false)
                container.addView(tailView)
            } else {
                val tailW = container.layoutParams.width
                val tailRow = buildTwoImageRow(
                    context, message, rowSlice[0], rowSlice[1], senderDisplayName, from, chatType,
                    tailW, tailHeight, isSingle
                )
                container.addView(tailRow)
            }
        }

        applyContentWidth(viewHolder, container.layoutParams.width)
        applyBackground(viewHolder, container, isMulti, isSelf)
    }


    fun renderNineGrid(
        context: Context, message: Message2, files: List<MIVTFileItem>,
        senderDisplayName: String?, viewHolder: ChattingListViewHolder, from: String?,
        chatType: String?, isMulti: Boolean, isSelf: Boolean, isSingle: Boolean,
    ) {
        // At least three items are required.
        val f0 = files[0]
        val f1 = files[1]
        val f2 = files[2]
        val container = FlexboxLayout(context)
        container.justifyContent = JustifyContent.SPACE_BETWEEN
        container.flexWrap = FlexWrap.NOWRAP
        // run only scopes the two branches. The layout depends on whether the first item is
        // portrait.
        run {
            if (!isLandscape(f0.w, f0.h)) {
                // This reduces to: more than three items, or a portrait third item. Only exactly
                // three items ending with a landscape one give the equal-halves variant.
                val isTwoCol = ((!isLandscape(f1.w, f1.h) && !isLandscape(f2.w, f2.h))
                        || (isLandscape(f1.w, f1.h) && !isLandscape(f2.w, f2.h))
                        || !(files.size <= 3))
                container.flexDirection = FlexDirection.ROW
                // vlp1 is the first item's box scaled by 0.618 and vlp2 the same box scaled by
                // 0.5. Both pairings add up to about the unscaled width: with 560 px, 346 + 213 =
                // 559 or 280 + 280 = 560. The container is always sized for the golden pairing
                // plus a gap, so SPACE_BETWEEN absorbs the small difference.
                val vlp1 = computeLayoutParams(context, f0.w, f0.h, 0.618f)
                val vlp2 = computeLayoutParams(context, f0.w, f0.h, 0.5f)
                val ww = vlp1.width
                container.layoutParams = FlexboxLayout.LayoutParams(
                    ww + scaleByGolden(vlp1.width) + dpToPx(context), scaleBy155(vlp1.height)
                )
                val firstCard = if (isTwoCol) {
                    createImageLayout(context, message, vlp1.width, scaleBy155(vlp1.height), from, chatType, f0, senderDisplayName, isSingle, false)
                } else {
                    createImageLayout(context, message, vlp2.width, scaleBy155(vlp1.height), from, chatType, f0, senderDisplayName, isSingle, false)
                }
                container.addView(firstCard)
                val srv = files.subList(1, files.size)
                val split = FlexboxLayout(context)
                val splitW = if (isTwoCol) scaleByGolden(vlp1.width) else vlp2.width
                // The left card and the right column share a height of 1.55 × vlp1.height.
                val splitH = scaleBy155(vlp1.height)
                // Default cell height for the right column: the height minus the gaps, split
                // evenly. The two-item case below works out its own heights.
                val cellH = (splitH - dpToPx(context) * (srv.size - 1)) / srv.size
                split.layoutParams = FlexboxLayout.LayoutParams(splitW, splitH)
                split.justifyContent = JustifyContent.SPACE_BETWEEN
                split.flexDirection = FlexDirection.COLUMN
                if (srv.size == 2) {
                    val t0 = files[1]
                    val t1 = files[2]
                    val t0l = isLandscape(t0.w, t0.h)
                    val t1l = isLandscape(t1.w, t1.h)
                    // With exactly two items on the right, a portrait item above a landscape one
                    // splits the space 65/35, e.g. 600 px becomes 390 and 210. Any other pair
                    // splits it in half.
                    val cellAH = if (!t0l && t1l) scaleBy065(splitH - dpToPx(context) * (srv.size - 1)) else scaleByHalf(splitH - dpToPx(context) * (srv.size - 1))
                    val cellBH = if (!t0l && t1l) scaleBy035(splitH - dpToPx(context) * (srv.size - 1)) else scaleByHalf(splitH - dpToPx(context) * (srv.size - 1))
                    val cellA = createImageLayout(context, message, splitW, cellAH, from, chatType, t0, senderDisplayName, isSingle, false)
                    val cellB = createImageLayout(context, message, splitW, cellBH, from, chatType, t1, senderDisplayName, isSingle, false)
                    split.addView(cellA)
                    split.addView(cellB)
                } else {
                    for (i in srv) {
                        val cell = createImageLayout(context, message, splitW, cellH, from, chatType, i, senderDisplayName, isSingle, false)
                        split.addView(cell)
                    }
                }
                container.addView(split)
            } else {
                // Landscape first item: it spans the top at its full computed size, and the rest
                // share one row below that is 0.618 of its height tall.
                container.flexDirection = FlexDirection.COLUMN
                val largeItem = files[0]
                val lp = computeLayoutParams(context, largeItem.w, largeItem.h)
                val containerH = lp.height + scaleByGolden(lp.height) + dpToPx(context)
                container.layoutParams = FlexboxLayout.LayoutParams(lp.width, containerH)
                val top = createImageLayout(context, message, lp.width, lp.height, from, chatType, largeItem, senderDisplayName, isSingle, false)
                container.addView(top)
                val srv = files.subList(1, files.size)
                val bottom = FlexboxLayout(context)
                val bW = lp.width
                val bH = scaleByGolden(lp.height)
                val gap = dpToPx(context)
                // Example: 560 px wide, a 3 px gap and 4 items below give (560 − 9) / 4 = 137 px
                // each.
                val cellW = (lp.width - gap * (srv.size - 1)) / srv.size
                bottom.layoutParams = FlexboxLayout.LayoutParams(bW, bH)
                bottom.justifyContent = JustifyContent.SPACE_BETWEEN
                bottom.flexDirection = FlexDirection.ROW
                for (i in srv) {
                    val cell = createImageLayout(context, message, cellW, bH, from, chatType, i, senderDisplayName, isSingle, false)
                    bottom.addView(cell)
                }
                container.addView(bottom)
            }
        }
        applyContentWidth(viewHolder, container.layoutParams.width)
        applyBackground(viewHolder, container, isMulti, isSelf)
    }

    /**
     * 渲染两张图片的消息布局
     * @param context 上下文对象
     * @param files 图片文件信息，使用前两项
     */
    fun renderTwoImages(
        context: Context,
        message: Message2,
        files: List<MIVTFileItem>,
        senderDisplayName: String?,
        viewHolder: ChattingListViewHolder,
        from: String?,
        chatType: String?,
        isMulti: Boolean,
        isSelf: Boolean,
        isSingle: Boolean,
    ) {
        // At least two items are required, and only the first two are used.
        val item0 = files[0]
        val item1 = files[1]
        val imageView1IsLand: Boolean = isLandscape(item0.w, item0.h)
        val imageView2IsLand: Boolean = isLandscape(item1.w, item1.h)
        val vlp1 = computeLayoutParams(context, item0.w, item0.h)
        // 创建一个 FlexboxLayout 容器
        val horizontalContainerLayout = FlexboxLayout(context)
        horizontalContainerLayout.justifyContent = JustifyContent.SPACE_BETWEEN
        debug("vlp: " + vlp1.width + " : " + vlp1.height)
        debug("imageView1:" + item0.w + " : " + item0.h)
        // If both are landscape, the result is a column of two full-size cards. Otherwise it is a
        // row whose split depends on which item is landscape.
        if (!(imageView1IsLand && imageView2IsLand)) {
            horizontalContainerLayout.flexDirection = FlexDirection.ROW
            if (!imageView1IsLand && !imageView2IsLand) {
                // 两张图片都不是横向显示
                val subViewHalfWidth = (vlp1.width * 0.5).toInt()
                // Both portrait: two half-width cards 1.618 × half-width tall, e.g. 560 px gives
                // 280 x 453.
                val subViewHalfHeight = (vlp1.width * 1.618 * 0.5).toInt()
                horizontalContainerLayout.layoutParams = FlexboxLayout.LayoutParams(
                    vlp1.width + dpToPx(context), subViewHalfHeight
                )
                // 创建第一张图片的布局
                val subView1: FrameLayout = createImageLayout(
                    context, message, subViewHalfWidth, subViewHalfHeight,
                    from, chatType, item0, senderDisplayName, isSingle,
                )
                // 创建第二张图片的布局
                val subView2: FrameLayout = createImageLayout(
                    context, message, subViewHalfWidth, subViewHalfHeight,
                    from, chatType, item1, senderDisplayName, isSingle,
                )
                horizontalContainerLayout.addView(subView1)
                horizontalContainerLayout.addView(subView2)
            } else if (imageView1IsLand) {
              // 只有第一张图是横的
                horizontalContainerLayout.layoutParams =
                    FlexboxLayout.LayoutParams(vlp1.width + dpToPx(context), vlp1.height)
                // 创建第一张图片的布局
                val subView1: FrameLayout = createImageLayout(
                    context,
                    message,
                    (vlp1.width * 0.6).toInt(),
                    vlp1.height,
                    from,
                    chatType,
                    item0,
                    senderDisplayName,
                    isSingle,
                )
                // 创建第二张图片的布局
                val subView2: FrameLayout = createImageLayout(
                    context,
                    message,
                    (vlp1.width * 0.4).toInt(),
                    vlp1.height,
                    from,
                    chatType,
                    item1,
                    senderDisplayName,
                    isSingle,
                )
                horizontalContainerLayout.addView(subView1)
                horizontalContainerLayout.addView(subView2)
            } else {
                // 只有第二张横的
                val vlp2 = computeLayoutParams(context, item1.w, item1.h)
                horizontalContainerLayout.layoutParams =
                    FlexboxLayout.LayoutParams(vlp2.width + dpToPx(context), vlp2.height)
                // 创建第一张图片的布局
                val subView1: FrameLayout = createImageLayout(
                    context,
                    message,
                    (vlp2.width * 0.4).toInt(),
                    vlp2.height,
                    from,
                    chatType,
                    item0,
                    senderDisplayName,
                    isSingle,
                )
                // 创建第二张图片的布局
                val subView2: FrameLayout = createImageLayout(
                    context,
                    message,
                    (vlp2.width * 0.6).toInt(),
                    vlp2.height,
                    from,
                    chatType,
                    item1,
                    senderDisplayName,
                    isSingle,
                )
                horizontalContainerLayout.addView(subView1)
                horizontalContainerLayout.addView(subView2)
            }
        } else {
            // 两张图片都是横向显示
            horizontalContainerLayout.flexDirection = FlexDirection.COLUMN
            // Unlike the other branches these params are LinearLayout.LayoutParams, and
            // applyContentWidth reads only their width. The height is two cards plus one gap, e.g.
            // 2 × 315 + 3 = 633.
            horizontalContainerLayout.layoutParams =
                LinearLayout.LayoutParams(vlp1.width, vlp1.height * 2 + dpToPx(context))
            // 创建第一张图片的布局
            val subView1: FrameLayout = createImageLayout(
                context, message, vlp1.width, vlp1.height,
                from, chatType, item0, senderDisplayName, isSingle,
            )
            // 创建第二张图片的布局
            val subView2: FrameLayout = createImageLayout(
                context, message, vlp1.width, vlp1.height,
                from, chatType, item1, senderDisplayName, isSingle,
            )
            horizontalContainerLayout.addView(subView1)
            horizontalContainerLayout.addView(subView2)
        }
        applyContentWidth(viewHolder, horizontalContainerLayout.layoutParams.width)
        applyBackground(viewHolder, horizontalContainerLayout, isMulti, isSelf)
    }


    // 图片之间的间距（1.5dp 对应的像素）
    private fun dpToPx(context: Context): Int = BitmapUtils.dp2px(context, 1.5F)

    // 使用默认最大宽度补全文件项的宽高
    fun ensureDefaultSizes(context: Context, files: List<MIVTFileItem>) {
        // Uses the default constValue, so each item without a width becomes a square of
        // getMaxImageWidth dp in pixels.
        applySizeDefaults(context, files)
    }


    /**
     * 聊天列表中单张图片消息的加载：网络地址带下载进度加载（见 [loadImage]），
     * 本地文件（自己刚发出的图片）直接显示，不显示进度。
     * @param url 图片的网络地址或本地文件路径
     * @param showSize 是否显示已下载大小
     */
    fun loadChatImage(
        context: Context,
        url: String,
        imageView: ImageView,
        progressBar: CustomProgressBar,
        tvProgress: TextView,
        showSize: Boolean
    ) {
        // Any string starting with http, https included, goes through the progress loader with
        // isExpand false. Everything else is treated as a local file path.
        if (url.startsWith("http")) {
            loadImage(context, url, null, progressBar, imageView, tvProgress, showSize, false)
        } else {
            progressBar.visibility = View.GONE
            tvProgress.visibility = View.GONE
            // DiskCacheStrategy.NONE keeps local files out of Glide's disk cache. This path uses
            // the caller's context, unlike the network path, so the request follows that context's
            // lifecycle.
            Glide.with(context).load(java.io.File(url))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(imageView)
        }
    }
}
