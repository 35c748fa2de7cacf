/*
 * ViewPager that catches IllegalArgumentException in both touch handlers and returns false. In
 * onInterceptTouchEvent this means the event is not intercepted, and in onTouchEvent it means the
 * event is not consumed. Every other exception still propagates.
 */
package com.renvovan.rainbowchat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 大图查看用的 ViewPager：页面里是可缩放的 PhotoDraweeView，多指缩放时系统 ViewPager
 * 偶尔会抛出 "pointerIndex out of range"，这里吞掉该异常，避免查看大图时崩溃。
 */
public class MyViewPager extends ViewPager {

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // 多指缩放时的越界事件：不拦截，交给图片控件处理
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // False reports the event as not consumed, so it is not treated as handled by the
            // pager.
            return false;
        }
    }
}
