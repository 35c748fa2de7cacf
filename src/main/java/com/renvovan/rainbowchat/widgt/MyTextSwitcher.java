/*
 * A TextSwitcher that cycles through a list of strings at a fixed interval. setTexts copies the
 * list, shows the first item without animation, and schedules nextTask. nextTask moves to the next
 * index, sets its text with a fade, and schedules itself again. A single item or an interval of
 * zero or less shows that item without cycling, and detaching the view cancels the pending switch.
 */
package com.renvovan.rainbowchat.widgt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播显示一组文字的 TextSwitcher（如群红包中奖公告）：每隔一段时间切换到下一条.
 */
public class MyTextSwitcher extends TextSwitcher implements ViewSwitcher.ViewFactory {

    /**
     * A private copy, so later changes to the caller's list do not affect the rotation.
     */
    private final List<String> texts = new ArrayList<>();
    private long intervalMillis = 0;
    private int index = 0;
    private int textAppearanceResId = 0;

    private final Runnable nextTask = new Runnable() {
        @Override
        public void run() {
            // Also stops the loop if the texts are cleared or the interval set to zero while a
            // post is pending.
            if (texts.size() <= 1 || intervalMillis <= 0)
                return;
            // Wraps around: with 3 texts, index 2 becomes (2 + 1) % 3 = 0.
            index = (index + 1) % texts.size();
            setText(texts.get(index));
            // Reposts itself, which keeps the rotation going until it is removed.
            postDelayed(this, intervalMillis);
        }
    };

    public MyTextSwitcher(Context context) {
        this(context, null);
    }

    public MyTextSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setFactory calls makeView to create the switcher's two child TextViews.
        // textAppearanceResId is still 0 at this point, so they start with the default style.
        setFactory(this);
        setInAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
        setOutAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out));
    }

    @Override
    public View makeView() {
        TextView tv = new TextView(getContext());
        tv.setSingleLine(true);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        // Only applies to children created after setTextAppearance has been called.
        if (textAppearanceResId != 0)
            tv.setTextAppearance(textAppearanceResId);
        return tv;
    }

    /**
     * 设置两个文字子视图的文字样式.
     */
    public void setTextAppearance(int resId) {
        this.textAppearanceResId = resId;
        // The children already exist, so the style is applied to them directly as well as stored
        // for makeView.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView)
                ((TextView) child).setTextAppearance(resId);
        }
    }

    /**
     * 设置要轮播的文字并从第一条开始显示；texts 为 null 或空时停止轮播并清空.
     *
     * @param intervalMillis 切换间隔（毫秒），<=0 表示不轮播
     */
    public void setTexts(List<String> texts, long intervalMillis) {
        // Cancels a pending switch first, so calling this again does not start a second loop.
        removeCallbacks(nextTask);
        this.texts.clear();
        if (texts != null)
            this.texts.addAll(texts);
        this.intervalMillis = intervalMillis;
        this.index = 0;
        if (this.texts.isEmpty()) {
            // setCurrentText changes the text without playing the fade animations.
            setCurrentText("");
            return;
        }
        setCurrentText(this.texts.get(0));
        // A single text, or an interval of zero or less, is shown and left as is.
        if (this.texts.size() > 1 && intervalMillis > 0)
            postDelayed(nextTask, intervalMillis);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the self-posting loop so it does not keep running after the view leaves the
        // window.
        removeCallbacks(nextTask);
        super.onDetachedFromWindow();
    }
}
