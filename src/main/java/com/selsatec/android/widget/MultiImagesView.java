/*
 * Compound layout that inflates a page flipper, previous and next buttons and a page count label,
 * then wires the two buttons to flip pages. Each button listener holds this view and reads its
 * viewFlipper field only at click time, then calls slideToPrevious or slideToNext.
 */
package com.selsatec.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvovan.rainbowchat.R;

/**
 * 多图片查看控件（可向前、向后翻页）。
 *
 */
public class MultiImagesView extends LinearLayout {
    protected ViewFlipperEx viewFlipper = null;
    protected Button preButton = null;
    protected Button nextButton = null;
    protected TextView pageCountView = null;

    public MultiImagesView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // 将xml中定义的视图解析为View对象，并添加到本view中
        LayoutInflater.from(context).inflate(R.layout.widget_multi_images_view, this, true);

        viewFlipper = findViewById(R.id.widget_multi_images_view_vf);
        preButton = findViewById(R.id.widget_multi_images_view_preBtn);
        nextButton = findViewById(R.id.widget_multi_images_view_nextBtn);
        pageCountView = findViewById(R.id.widget_multi_images_view_pageCountView);

        // initButtons is called from this constructor, so an override in a subclass runs before
        // that subclass's own field initializers.
        initButtons();
    }

    protected void initButtons() {
        // 查看前一张图
        preButton.setOnClickListener(new PreviousClickListener(this));

        // 查看下一张图
        nextButton.setOnClickListener(new NextClickListener(this));
    }

    /**
     * 获得viewFlipper对象.
     */
    public ViewFlipperEx getViewFlipper() {
        return viewFlipper;
    }
}
