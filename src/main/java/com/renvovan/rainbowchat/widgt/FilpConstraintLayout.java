/*
 * A ConstraintLayout that resizes itself and a linked RecyclerView as the finger drags vertically.
 * On each touch event it takes maxHeight from the linked ListView's current height. On down it
 * records its own height and the raw Y of the finger. On move it applies the start height minus
 * the drag distance, clamped between minHeight and maxHeight. applyHeight does nothing unless the
 * RecyclerView's items, at 36dp each, would reach maxHeight. setRecyclerView and setListView must
 * both be called before any touch arrives. Every event is still passed to the superclass.
 */
package com.renvovan.rainbowchat.widgt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import graphics.BitmapUtils;

/**
 * 自定义的ConstrainLayout
 */
public class FilpConstraintLayout extends androidx.constraintlayout.widget.ConstraintLayout {

    /**
     * 希望拉伸到的最大高度
     */
    private int maxHeight;

    /**
     * 希望拉伸到的最小高度
     */
    private  int minHeight;
    /**
     * 按下的时连杆的高度
     */
    private  int startHeight;
    /**
     * 按下时手指的Y坐标
     */
    private float downY;

    /**
     * 是否允许拉伸连杆，默认允许
     */
    private boolean scaleEnabled = true;

    /**
     * recyclerView
     */
    private RecyclerView recyclerView;

    /**
     * listView
     */
    private ListView listView;

    public FilpConstraintLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Default limits of 900dp and 200dp, converted to pixels. maxHeight is overwritten on
        // every touch event.
        this.maxHeight = BitmapUtils.dp2px(getContext(), 900F);
        this.minHeight = BitmapUtils.dp2px(getContext(), 200F);
    }

    /**
     * 动态改变拉杆内视图的高度
     */
    public void applyHeight(int height) {
        // The item count is multiplied by 36dp in pixels. For example, at density 2, 20 items give
        // 20 × 72 = 1440px; with maxHeight at 1800px the method returns and no height changes.
        if(recyclerView.getAdapter().getItemCount() * BitmapUtils.dp2px(getContext(), 36F) < maxHeight){
            return;
        }
        ViewGroup.LayoutParams lp;
        lp = recyclerView.getLayoutParams();
        // The RecyclerView and this layout receive the same height.
        lp.height = height;
        recyclerView.setLayoutParams(lp);
        lp = getLayoutParams();
        lp.height = height;
        setLayoutParams(lp);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Any value given through setMaxHeight is kept only until the next touch event replaces it
        // with the ListView's height.
        maxHeight = listView.getHeight();
        // When scaling is off, touches reach the children with no resizing.
        if(!scaleEnabled){
            return super.dispatchTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen Y is used, so the layout's own resizing does not shift the reference
                // point.
                downY = event.getRawY();
                startHeight = getHeight();
                break;
            case MotionEvent.ACTION_MOVE:
                // A negative delta means the finger moved up, which grows the layout. For example,
                // with startHeight 600 and a drag of 150 up, the new height is 750; if maxHeight
                // is 700, it is capped at 700.
                float delta = event.getRawY() - downY;
                if(delta < 0 && getHeight() < maxHeight){
                    int changeHeight = (int) (startHeight - delta);
                    if(changeHeight <= maxHeight){
                        applyHeight(changeHeight);
                    }else{
                        applyHeight(maxHeight);
                    }
                }

                // A downward drag shrinks the layout the same way, but never below minHeight.
                if(delta > 0 && getHeight() > minHeight){
                    int changeHeight = (int) (startHeight - delta);
                    if(changeHeight >= minHeight){
                        applyHeight(changeHeight);
                    }else{
                        applyHeight(minHeight);
                    }
                }

                break;
            case MotionEvent.ACTION_UP:
                break;

        }
        return super.dispatchTouchEvent(event);
    }

    public boolean getScale() {
        return scaleEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // Never intercepts on its own; the decision is left to the superclass.
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * 设置拉杆内部放置展示的视图打的高度
     */
    public void setHeight(int height) {
        // Sets only this layout's height, without the item-count check and without changing the
        // RecyclerView.
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.height = height;
        setLayoutParams(lp);
    }

    /**
     * 手动设置拉杆内部放置展示的视图的最大高度
     */
    @Override
    public void setMaxHeight(int maxHeight) {
        // Replaces ConstraintLayout's own max-height handling. Only the field used by the drag
        // logic is set.
        this.maxHeight = maxHeight;
    }

    /**
     * 手动设置拉杆内部放置展示的视图的最小高度
     */
    @Override
    public void setMinHeight(int minHeight) {
        // Replaces ConstraintLayout's own min-height handling; it sets the lower limit for a
        // downward drag.
        this.minHeight = minHeight;
    }

    /**
     * 设置拉杆赋给recyclerView
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        // Needed before any resize, because applyHeight reads this view's adapter and layout
        // params.
        this.recyclerView = recyclerView;
    }

    /**
     * 设置允许拉动
     */
    public void setScale(boolean scaleEnabled) {
        this.scaleEnabled = scaleEnabled;
    }

    public FilpConstraintLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.maxHeight = BitmapUtils.dp2px(getContext(), 900F);
        this.minHeight = BitmapUtils.dp2px(getContext(), 200F);
    }

    /**
     * Needed before any touch event, because dispatchTouchEvent reads this view's height first.
     */
    public void setListView(ListView listView) {
        this.listView = listView;
    }
}
