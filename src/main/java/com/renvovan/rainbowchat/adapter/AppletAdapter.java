/*
 * Binds applet list rows: each row shows the bean's appletName as text and loads appletImage into
 * the icon view through AvatarLoader.
 */
package com.renvovan.rainbowchat.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.AppletListBean;

import app.alarm.AvatarLoader;

/**
 * 小程序列表 Adapter.
 *
 * 负责展示小程序列表的图标与名称。
 *
 */
public class AppletAdapter extends BaseQuickAdapter<AppletListBean, BaseViewHolder> {

    public AppletAdapter() {
        super(R.layout.listitem_applet);
    }

    /**
     * The flag's value is never read; using this constructor at all selects listitem_applet_new
     * instead of listitem_applet.
     */
    public AppletAdapter(boolean  isNew) {
        super(R.layout.listitem_applet_new);
    }

    @Override
    protected void convert(BaseViewHolder helper, AppletListBean item) {
        helper.setText(R.id.tv_applet_title, item.appletName);
        ImageView ivIco = helper.getView(R.id.iv_applet_ico);
        // Passes -1 in the two slots where other adapters here pass default_avatar resources.
        AvatarLoader.loadAvatarWithBorder(getContext(), item.appletImage, "", ivIco, 10, -1, -1, false, false);
    }
}
