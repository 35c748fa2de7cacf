/*
 * Pages a list of applets in a ViewPager, one WebviewFloatMenuItemView per applet showing its name
 * and image. A tap on a page is forwarded to an AdapterView.OnItemClickListener with that page's
 * position. The list reference is stored as passed, so the owner's later changes to it appear
 * after notifyDataSetChanged. Because getItemPosition returns POSITION_NONE, every page is then
 * destroyed and rebuilt.
 */
package com.renvovan.rainbowchat.logic.webview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.viewpager.widget.PagerAdapter;

import app.alarm.AvatarLoader;

import com.selsatec.android.widget.WebviewFloatMenuItemView;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.AppletListBean;

import java.util.List;

public class WebviewPagerAdapter extends PagerAdapter {

    private final List<AppletListBean> applets;
    private final AdapterView.OnItemClickListener itemClickListener;

    public WebviewPagerAdapter(List<AppletListBean> applets, AdapterView.OnItemClickListener itemClickListener) {
        this.applets = applets;
        this.itemClickListener = itemClickListener;
    }


    @Override
    public int getCount() {
        return applets.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager discard and recreate every page on notifyDataSetChanged,
        // so no page keeps a stale applet or a stale captured position.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so an identity check is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        WebviewFloatMenuItemView itemView = new WebviewFloatMenuItemView(container.getContext(), null);
        AppletListBean applet = applets.get(position);
        itemView.title.setText(applet.appletName);
        // The position is captured when the page is built; this stays valid because pages are
        // rebuilt on every data change.
        itemView.setOnClickListener(v -> {
            dispatchItemClick(position, v);
        });

        AvatarLoader.loadAvatarWithBorder(container.getContext(), applet.appletImage, "",
                itemView.image, 4, R.drawable.common_mall_default_pic,
                R.drawable.common_mall_default_pic,false, false);

        // The view must be added to the container here; destroyItem removes the same object.
        container.addView(itemView);
        return itemView;
    }

    private void dispatchItemClick(int position, View v) {
        // Only position carries data: parent and view are passed as null and id as 0, so a
        // listener that reads them gets null or 0.
        itemClickListener.onItemClick(null, null, position, 0);
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

}
