/*
 * Draws expanding, fading circles from the view's centre and lets the view be dragged sideways.
 * While running, the spawner posts itself every speed ms and adds a timestamped Circle. onDraw
 * works out each circle's radius and alpha from its age over duration through the interpolator. It
 * drops circles older than duration and asks for another frame in 10ms while any remain. stop()
 * only ends spawning, so circles already drawn finish fading. Touch handling moves the view within
 * fixed pixel bounds and reports to OnWaveListener.
 */
package com.renvovan.rainbowchat.widgt;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WaveView extends View {

    /**
     * maxRadius = min(w, h) * rate / 2; a 400x300 view gives 300 * 0.85 / 2 = 127.5.
     */
    private float maxRadiusRate = 0.85f;
    private float initialRadius;
    private float maxRadius;

    private long duration = 2000;
    private boolean maxRadiusSet;

    /**
     * Milliseconds between spawner runs, and the least gap between two circles.
     */
    private int speed = 500;
    private long lastCircleTime;

    private boolean running;

    private Paint paint;

    private List<Circle> circles = new ArrayList<>();

    private Interpolator interpolator = new LinearInterpolator();


    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#4BCCF0"));
        setStyle(Paint.Style.FILL);
        this.startX = this.getX();
    }

    private void addCircle() {
        long now = System.currentTimeMillis();
        // Throttle: with speed 500 and the last circle at 1000ms, a call at 1400ms adds nothing.
        if (now - lastCircleTime < speed) {
            return;
        }

        Circle circle = new Circle();
        circles.add(circle);
        invalidate();

        lastCircleTime = now;
    }

    public void start() {
        // The guard keeps a second start() from launching another spawner chain.
        if (!running) {
            running = true;
            spawner.run(); // 启动一个产生水波动画的Job
        }
    }

    public void stop() {
        running = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Iterator<Circle> iterator = circles.iterator();
        while (iterator.hasNext()) {
            Circle circle = iterator.next();

            if (System.currentTimeMillis() - circle.startTime < duration) {
                paint.setAlpha(circle.alpha());
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, circle.radius(), paint);
            } else {
                iterator.remove();
            }
        }

        // Keeps redrawing about every 10ms while circles remain; the loop ends once all have
        // expired.
        if (circles.size() > 0) {
            postInvalidateDelayed(10);
        }
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // An explicit setMaxRadius wins over the size-based value.
        if (!maxRadiusSet) {
            maxRadius = Math.min(w, h) * maxRadiusRate / 2;
        }
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setInitialRadius(float radius) {
        this.initialRadius = radius;
    }

    // 设置动画所使用的插补器，如果不设置，则默认线性插补
    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        if (interpolator == null) {
            this.interpolator = new LinearInterpolator();
        }
    }
    // 最大半径。默认根据最大半径比例和视图的短边计算
    public void setMaxRadius(float maxRadius) {
        this.maxRadius = maxRadius;
        maxRadiusSet = true;
    }
    // 最大半径比例。如果用户没有调用setMaxRadius方法，则根据此比例尺和视图的短边计算出最大值。
    public void setMaxRadiusRate(float maxRadiusRate) {
        // Takes effect only at the next size change; an already computed maxRadius is not updated.
        this.maxRadiusRate = maxRadiusRate;
    }

    /**
     * 设置拖动事件监听器
     */
    public void setOnlListener(OnWaveListener onlListener) {
        this.waveListener = onlListener;
    }
    // 动画发生的速度：产生圆圈间隔时间。单位：毫秒
    public void setSpeed(int speed) {
        this.speed = speed;
    }

    // 画笔颜色的样式：
    // 描边（Paint.Style.STROKE）、
    // 填充（Paint.Style.FILL_AND_STROKE）
    public void setStyle(Paint.Style style) {
        paint.setStyle(style);
    }

    /**
     * Reposts itself through View.postDelayed every speed ms until running is false.
     */
    private Runnable spawner = new Runnable() {
        @Override
        public void run() {
            if (running) {
                addCircle();
                postDelayed(spawner, speed);
            }
        }
    };
    private class Circle {
        private long startTime = System.currentTimeMillis();

        // 透明度随着时间的推移而降低到零
        public int alpha() {
            // Circles past duration are removed before drawing, so drawn circles have percent in
            // [0, 1). Linear example: duration 2000 and age 500 give 0.25, so alpha is (1 - 0.25)
            // * 255 = 191.
            float percent = (System.currentTimeMillis() - startTime) * 1.0f / duration;
            return (int) ((1.0f - interpolator.getInterpolation(percent)) * 255);
        }
        // 半径随时间递增，但速度不是不变的
        public float radius() {
            float percent = (System.currentTimeMillis() - startTime) * 1.0f / duration;
            // Same fraction: initialRadius 0, maxRadius 127.5 and percent 0.25 give 31.875.
            return initialRadius + interpolator.getInterpolation(percent) * (maxRadius - initialRadius);
        }
    }

    public interface OnWaveListener {
        public void onMoving();
        public void onReleased();
        public void onNearLeftEdge();
        public void onPressed();
    }

    private OnWaveListener waveListener = null;
    /**
     * Because the view moves under the finger, later event x values are relative to its new
     * position, so x minus downX is the step since the last move.
     */
    private int downX;
    private float startX;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        long endDown = System.currentTimeMillis();
        // 获得触摸事件的动作类型
        int action = event.getAction();
        switch (action) {
            // case MotionEvent.ACTION_DOWN表示手指按下View时的动作
            case MotionEvent.ACTION_DOWN:
                downX = x;
                // 如果调用该事件监听器需要触发的放法，则调用其放法名称
                if (waveListener != null) waveListener.onPressed();
                break;
            // case MotionEvent.ACTION_MOVE表示手指移动的动作
            case MotionEvent.ACTION_MOVE:
                // 计算手指移动的距离
                int moveX = x - downX;
                // 获得View自身的left属性与移动距离之和，即
                // 实际View要移动到的新位置
                int left = getLeft() + moveX;
                // 判断新位置是否在合理范围
                if (left > -20 && left < 215) {
                    if (waveListener != null) waveListener.onMoving();
                    if (left < 65) {
                        if (waveListener != null) waveListener.onNearLeftEdge();
                    }
                    // 设置View自己的新位置
                    layout(left,
                            this.getTop(),
                            this.getRight() + moveX,
                            this.getBottom());
                    // Moves inside the range are consumed here; others fall through to super.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (waveListener != null) waveListener.onReleased();
        }
        // View.onTouchEvent returns false for a view that is not clickable, and a false reply to
        // ACTION_DOWN stops the rest of the gesture reaching this method, so dragging needs the
        // view to be clickable.
        return super.onTouchEvent(event);
    }

}
