/*
 * Pages through a list of LookImgBean images, creating a zoomable PhotoDraweeView for each page
 * and loading it from the bean's imgUrl. A tap on the view and a tap on the photo both reach one
 * optional TapListener, and a long press hands that page's URL to an optional LongClickListener.
 * Each page view is also its own key object, which isViewFromObject and destroyItem depend on.
 */
package com.renvovan.rainbowchat.adapter;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.renvovan.rainbowchat.bean.LookImgBean;

import app.util.AppLog;

import java.util.List;

import me.relex.photodraweeview.PhotoDraweeView;

public class ImgViewPagerAdapter extends PagerAdapter
{
    /**
     * The list is kept by reference, so its size drives getCount, and it must be non-null before
     * the pager asks for the count.
     */
    private List<LookImgBean> images = null;

    private TapListener tapListener = null;
    private LongClickListener longClickListener = null;

    public interface TapListener
    {
        void onTap();
    }

    public interface LongClickListener
    {
        void onLongClick(String imageURL);
    }

    public ImgViewPagerAdapter(List<LookImgBean> lookImgs)
    {
        images = lookImgs;
    }

    public void setTapListener(TapListener l)
    {
        this.tapListener = l;
    }

    public void setLongClickListener(LongClickListener l)
    {
        this.longClickListener = l;
    }


    @Override
    public int getCount()
    {
        return images.size();
    }

    private void onViewTap(View view, float x, float y)
    {
        if (this.tapListener != null)
            this.tapListener.onTap();
    }

    private void onPhotoTap(View view, float x, float y)
    {
        if (this.tapListener != null)
            this.tapListener.onTap();
    }

    /**
     * Returning true consumes the long press even when no listener is set.
     */
    private boolean onImageLongClick(LookImgBean bean, View v) {
        if (this.longClickListener != null)
            this.longClickListener.onLongClick(bean.imgUrl);

        return true;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position)
    {
        int index = position % images.size();

        final PhotoDraweeView photoView = new PhotoDraweeView(container.getContext());

        // The bean is final so that the long-click lambda reports this page's URL rather than
        // another page's.
        final LookImgBean bean = images.get(position);

        AppLog.logVerbose("tttttt", "图片加载地址：" + bean.imgUrl);
        // An empty or null URL leaves the view without a picture, but the listeners are still
        // registered and the view is still added to the container.
        if (!TextUtils.isEmpty(bean.imgUrl))
        {
            photoView.refreshDrawableState();

            // Fresco 的 controller（未提供）由 PhotoDraweeView 替身自己加载：图片尺寸到达后它按宽高调用 update()
            photoView.setPhotoUri(Uri.parse(bean.imgUrl));
        }

        photoView.setOnViewTapListener((view, x, y) -> onViewTap(view, x, y));
        photoView.setOnPhotoTapListener((view, x, y) -> onPhotoTap(view, x, y));

        photoView.setOnLongClickListener(v -> onImageLongClick(bean, v));

        container.addView(photoView);
        return photoView;
    }


    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }



    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object)
    {
        container.removeView((View)object);
    }
}
