/*
 * Stand-in for the image viewer library (com.github.iielse.imageviewer, not served by any registry).
 * Only what the app's callers use: a plain full-screen pager over the photos/videos it is given.
 * Items are the app's viewer.ImageData, the clicked-view lookup the app's viewer.ViewLookup.
 */
package com.github.iielse.imageviewer;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.github.iielse.imageviewer.core.ItemType;
import viewer.ImageData;
import com.github.iielse.imageviewer.utils.Config;
import com.github.iielse.imageviewer.viewholders.PhotoViewHolder;
import com.github.iielse.imageviewer.viewholders.SubsamplingViewHolder;
import com.github.iielse.imageviewer.viewholders.VideoViewHolder;

import java.util.ArrayList;
import java.util.List;

/** 全屏查看器：横向分页显示图片/视频，覆盖层盖在其上. */
public class ImageViewerDialogFragment extends DialogFragment implements ImageViewerActionViewModel.Actions {

    private ImageViewerBuilder builder;
    private ImageViewerActionViewModel viewModel;
    private ViewPager2 pager;
    private final List<ImageData> items = new ArrayList<>();
    /** 已通知过回调的页，避免同一页重复通知. */
    private int notifiedPosition = -1;

    void setBuilder(ImageViewerBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // 重建后已没有数据来源，直接关闭
        if (builder == null) dismissAllowingStateLoss();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setBackgroundColor(Color.BLACK);
        if (builder == null) return root;

        List<ImageData> data = builder.dataProvider.getDataList();
        if (data != null) items.addAll(data);

        pager = new ViewPager2(inflater.getContext());
        pager.setAdapter(new PageAdapter());
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (builder.overlayCustomizer != null) {
            View overlay = builder.overlayCustomizer.provideView(root);
            if (overlay != null) root.addView(overlay);
        }

        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                notifyPageSelected(position);
            }
        });
        int start = builder.dataProvider.getInitialPosition();
        if (start > 0 && start < items.size()) pager.setCurrentItem(start, false);
        // 首页不一定触发 onPageSelected，这里补一次
        notifyPageSelected(pager.getCurrentItem());

        viewModel = new ViewModelProvider(requireActivity()).get(ImageViewerActionViewModel.class);
        viewModel.attach(this);

        // Opens with a plain fade and never uses the builder's view lookup; the library animates
        // the picture out of the clicked thumbnail and supports drag to close, which drives onDrag
        // and onRestore, both never called here.
        root.setAlpha(0f);
        root.animate().setDuration(Config.durationTransformer).alpha(1f).start();
        return root;
    }

    /** 页面切换后，待该页的 ViewHolder 布局好再通知回调. */
    private void notifyPageSelected(int position) {
        if (builder == null || builder.viewerCallback == null) return;
        pager.post(() -> {
            if (builder == null || position == notifiedPosition || position != pager.getCurrentItem()) return;
            RecyclerView.ViewHolder holder = currentHolder(position);
            if (holder == null) return;
            notifiedPosition = position;
            builder.viewerCallback.onPageSelected(position, holder);
        });
    }

    @Nullable
    private RecyclerView.ViewHolder currentHolder(int position) {
        if (pager == null || pager.getChildCount() == 0) return null;
        RecyclerView rv = (RecyclerView) pager.getChildAt(0);
        return rv.findViewHolderForAdapterPosition(position);
    }

    @Override
    public void setCurrentItem(int position) {
        if (pager != null && position >= 0 && position < items.size()) pager.setCurrentItem(position, true);
    }

    @Override
    public void dismiss() {
        dismissAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        if (viewModel != null) viewModel.detach(this);
        if (builder != null && builder.viewerCallback != null && pager != null) {
            RecyclerView.ViewHolder holder = currentHolder(pager.getCurrentItem());
            if (holder != null) builder.viewerCallback.onRelease(holder, holder.itemView);
        }
        super.onDestroyView();
    }

    private class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            return items.get(position).itemType();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            if (viewType == ItemType.VIDEO) holder = new VideoViewHolder(parent);
            else if (viewType == ItemType.SUBSAMPLING) holder = new SubsamplingViewHolder(parent);
            else holder = new PhotoViewHolder(parent);
            if (builder.vhCustomizer != null) builder.vhCustomizer.initialize(viewType, holder);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ImageData item = items.get(position);
            if (holder instanceof VideoViewHolder) {
                VideoViewHolder.Binding b = ((VideoViewHolder) holder).getBinding();
                builder.imageLoader.load(b.imageView, item);
                builder.imageLoader.load(b.videoView, item);
            } else if (holder instanceof SubsamplingViewHolder) {
                builder.imageLoader.load(((SubsamplingViewHolder) holder).getBinding().subsamplingView, item);
            } else {
                builder.imageLoader.load(((PhotoViewHolder) holder).getBinding().photoView, item);
            }
            if (builder.vhCustomizer != null) builder.vhCustomizer.bind(item.itemType(), item, holder);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
            if (holder instanceof VideoViewHolder) ((VideoViewHolder) holder).getBinding().videoView.release();
        }
    }
}
