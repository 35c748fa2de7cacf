/*
 * A floating-menu item view that inflates its layout into itself and exposes the title text view
 * and image view as public fields for callers to fill.
 */
package com.selsatec.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvovan.rainbowchat.R;

public class WebviewFloatMenuItemView extends FrameLayout {
    public TextView title;
    public ImageView image;

    public WebviewFloatMenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // 加载布局文件
        View view = LayoutInflater.from(getContext()).inflate(R.layout.webview_menu_item, this, true);
        // The lookups search this view, because inflating with attachToRoot set to true returns
        // the root. Both constructors run initView, so the fields are set either way.
        title = view.findViewById(R.id.menu_item_title);
        image = view.findViewById(R.id.menu_item_image);
    }

    public WebviewFloatMenuItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
}
