/*
 * Fills each list row's PhotoDraweeView from a URL string. When the string is null or empty the
 * load is skipped, so a recycled row keeps whatever its view already showed.
 */
package com.renvovan.rainbowchat.adapter;

import android.net.Uri;
import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.renvovan.rainbowchat.R;

import app.util.AppLog;

import me.relex.photodraweeview.PhotoDraweeView;

public class LookLargeImgAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public LookLargeImgAdapter() {
        super(R.layout.large_img_listitem);
    }

    @Override
    protected void convert(BaseViewHolder holder, String item) {
        final PhotoDraweeView photoView = holder.getView(R.id.common_image_view_viewImage);

        AppLog.logVerbose("tttttt", "图片加载地址：" + item);
        if (!TextUtils.isEmpty(item))
        {
            photoView.refreshDrawableState();
            photoView.setPhotoUri(Uri.parse(item));
        }
    }

}
