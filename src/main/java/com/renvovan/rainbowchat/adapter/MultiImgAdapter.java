/*
 * Shows picked LocalMedia items as list thumbnails. Each image is forced to a fixed height and
 * loaded from the item's local path through AvatarLoader, with the default_avatar drawable passed
 * for both drawable arguments.
 */
package com.renvovan.rainbowchat.adapter;

import app.AppContext;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.selsatec.android.widget.WidgetUtils;
import com.luck.picture.lib.entity.LocalMedia;
import com.renvovan.rainbowchat.R;

import app.alarm.AvatarLoader;

public class MultiImgAdapter extends BaseQuickAdapter<LocalMedia, BaseViewHolder> {

    private int itemHeight = 0;

    public MultiImgAdapter() {
        super(R.layout.listitem_multi_img);

        // The 74dp height is converted to pixels once, using the application context, and every
        // row reuses that value; at a density of 2.0 it becomes 148 pixels.
        itemHeight = WidgetUtils.dip2px(AppContext.getContext(), 74.0F);
    }

    @Override
    protected void convert(BaseViewHolder holder, LocalMedia item) {

        ImageView iv = holder.getView(R.id.iv);
        ViewGroup.LayoutParams lp = iv.getLayoutParams();
        lp.height=itemHeight;
        iv.setLayoutParams(lp);

        AvatarLoader.loadAvatarWithBorder(getContext()
                , item.getPath()
                , ""
                , iv
                , 0
                , R.drawable.default_avatar
                , R.drawable.default_avatar
                , false
                , false);
    }
}
