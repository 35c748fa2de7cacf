/*
 * Page transformer that fades each page by its distance from the center and moves it vertically
 * instead of sideways.
 */
package com.renvovan.rainbowchat.widgt;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class DefaultTransformer implements ViewPager.PageTransformer {

    @Override
    // 翻页效果
    public void transformPage(View view, float position) {
        float alpha = 0;
        // Alpha falls off with distance: position 0.25 or -0.25 gives 0.75, and position -1 or
        // anything beyond ±1 gives 0.
        if (0 <= position && position <= 1) {
            alpha = 1 - position;
        } else if (-1 < position && position < 0) {
            alpha = position +1;
        }
        view.setAlpha(alpha); // 透明度
        // The horizontal shift cancels the pager's normal sideways slide, while the vertical shift
        // moves the page by position times its height.
        view.setTranslationX(view.getWidth() * -position); // 水平位移
        view.setTranslationY(position * view.getHeight()); // 垂直位移
    }
}
