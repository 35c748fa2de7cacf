/*
 * Container layout that lets children such as a web view handle ordinary touches, but takes over a
 * touch held longer than 100 ms. It reports a rightward drag of more than 100 pixels during such a
 * touch as a swipe. dispatchTouchEvent sees every event first, timing the press from ACTION_DOWN
 * and setting isLongTouch. onInterceptTouchEvent reads that flag to take over the rest of the
 * gesture, and onTouchEvent compares raw x values to decide on the swipe sent to the setScroll
 * listener.
 */
package com.selsatec.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.AppLog;

public class CustomWebViewLayout extends LinearLayout {
    /**
     * Raw screen x at the last press.
     */
    private int lastX;//拖拽时的x坐标
    private ScrollListener scrollListener;
    /**
     * Null between gestures. It is set on press and cleared on release or cancel.
     */
    private Long downTime;
    private boolean isLongTouch = false;

    /**
     * 滑动监听
     */
    public interface ScrollListener {
        void onSwipe();
    }

    public CustomWebViewLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomWebViewLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        AppLog.logVerbose("CustomWebViewLayout", "dispatchTouchEvent");

        int x = (int) event.getRawX();
        //计算时长
        if (downTime != null) {
            long nowTime = System.currentTimeMillis();
            long delta = nowTime - downTime;
            //先定义一个固定时长,如果手指按压超过100ms,就认定是长按操作
            if (delta > 100) {
                isLongTouch = true;
            }
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                AppLog.logVerbose("CustomWebViewLayout", "dispatchTouchEvent ACTION_DOWN");
                //记录按下时的x坐标
                lastX = x; //按下时,没有发生拖动,所以手指所在x坐标和view原始x坐标一致
                // The null check keeps the first press time if another ACTION_DOWN arrives before
                // an UP or CANCEL.
                if (downTime == null) {
                    downTime = System.currentTimeMillis();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                AppLog.logVerbose("CustomWebViewLayout", "dispatchTouchEvent ACTION_UP");
                // Clearing both values on UP or CANCEL makes the next gesture start fresh.
                downTime = null;
                isLongTouch = false;
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        AppLog.logVerbose("CustomWebViewLayout", "onInterceptTouchEvent isLongTouch:" + isLongTouch);

        // Once it is true, the children get a cancel and the rest of the gesture goes to
        // onTouchEvent.
        if (isLongTouch) {
            //如果是长按拦截,事件的后续将被自己处理  也就是onTouchEvent会执行
            return true;
        } else {
            //不拦截,将事件分发给子View
            return false;
        }
    }

    /**
     * 消费事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getRawX();
        AppLog.logVerbose("CustomWebViewLayout", "onTouchEvent :" + x);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                AppLog.logVerbose("CustomWebViewLayout", "ACTION_DOWN,x:" + x + ",lastX" + lastX);

                lastX = x;
                break;
            case MotionEvent.ACTION_UP:
                int deltaX = 0;
                // A lastX of 0 is treated as unset, so a press at raw x 0 can never produce a
                // swipe.
                if (lastX != 0) {
                    deltaX = x - lastX;
                }
                AppLog.logVerbose("CustomWebViewLayout", "onTouchEvent deltaX:" + deltaX + ",x:" + x + ",lastX" + lastX);
                // Only rightward movement counts. For example, a press at 200, held past 100 ms,
                // then released at 350 gives deltaX 150, and onSwipe fires.
                if (deltaX > 100 ) {
                    if (scrollListener != null) {
                        scrollListener.onSwipe();
                    }
                }
                break;
        }
        // Consumes every event that reaches it, so touches on the layout itself are never passed
        // up to the parent.
        return true;
    }

    public void setScroll(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

}
