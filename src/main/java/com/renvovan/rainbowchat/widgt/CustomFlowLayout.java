/*
 * FlexboxLayout subclass that asks for a new layout after clearing its children or adding one. It
 * also keeps a width limit for the second row and an exceed listener, both given through setters.
 */
package com.renvovan.rainbowchat.widgt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.flexbox.FlexboxLayout;

public class CustomFlowLayout extends FlexboxLayout {

    // 接口：当第二行超出最大宽度时的回调接口
    public interface OnExceedMaxWidthListener {
    }

    /**
     * 第二行的最大宽度
     */
    private int maxSecondRowWidth;
    /**
     * 第二行超出最大宽度时的回调
     */
    private OnExceedMaxWidthListener exceedMaxWidthListener;

    public CustomFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // 清空所有子视图
    public void clearViews() {
        // A layout is requested right after removing every child.
        removeAllViews();
        requestLayout();
    }

    // 添加视图
    @Override
    public void addView(View child) {
        // Only the one-argument addView is overridden; the other addView overloads do not make
        // this extra requestLayout call.
        super.addView(child);
        requestLayout();
    }

    // 设置第二行最大宽度
    public void setMaxSecondRowWidth(int width) {
        this.maxSecondRowWidth = width;
    }

    public void setOnExceedMaxWidthListener(OnExceedMaxWidthListener listener) {
        this.exceedMaxWidthListener = listener;
    }
}
