/*
 * A ViewPager subclass whose only additions are a log line when it is built from XML and a touch
 * override that passes every event to the standard ViewPager handling.
 */
package com.selsatec.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import logging.Logger2;

public class WebViewFloatMenuViewPager extends ViewPager {
    public WebViewFloatMenuViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        Logger2.log("float", "WebViewFloatMenuViewPager attrs");
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        return super.onTouchEvent(ev);
    }
}
