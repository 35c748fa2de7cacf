/*
 * Draws a circular progress ring over a media thumbnail: a faint full circle as the track, with
 * either a spinning quarter arc while progress is 0 or an arc from the top whose sweep follows the
 * percentage. updateProgress() stores the clamped value and shows or hides this view, its text and
 * the play icon. The animator from createAnimator() moves the spinning arc, and onDraw() reads
 * both values to paint.
 */
package com.renvovan.progress;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 聊天图片/视频加载时显示在缩略图中间的圆形进度条。
 * <p>
 * 还没有收到进度（0%）时显示一段旋转的圆弧；收到进度后按百分比画出圆弧，
 * 到100%时自动隐藏自己和进度文字，并显示播放图标（视频时）。
 */
public class CustomProgressBar extends InfiniteAnimateView {
    /** 当前进度（0~100） */
    private float progress = 0;
    /** 等待进度时旋转圆弧的起始角度 */
    private float rotateAngle = 0;

    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * One rectangle is reused by every onDraw() call instead of a new one per frame.
     */
    private final RectF arcRect = new RectF();

    public CustomProgressBar(Context context) {
        this(context, null);
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // Stroke widths are 3 dp converted to pixels; for example, density 2.0 gives 6 px.
        float density = context.getResources().getDisplayMetrics().density;
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setStrokeWidth(3 * density);
        bgPaint.setColor(Color.argb(90, 255, 255, 255));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(3 * density);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.WHITE);
    }

    /**
     * 更新加载进度。
     *
     * @param progress 进度百分比（0~100）
     * @param progressText 显示进度文字的视图，加载完成时一起隐藏
     * @param playIco 播放图标，加载完成时显示（图片时为null）
     */
    public void updateProgress(float progress, TextView progressText, ImageView playIco) {
        // Clamped to 0..100, so 150 becomes 100 and -5 becomes 0, which keeps the sweep within one
        // circle.
        this.progress = Math.max(0, Math.min(100, progress));
        if (this.progress >= 100) {
            setVisibility(View.GONE);
            if (progressText != null)
                progressText.setVisibility(View.GONE);
            if (playIco != null)
                playIco.setVisibility(View.VISIBLE);
        } else {
            // Shows the bar again when a later load reports less than 100 after an earlier one hid
            // it.
            if (getVisibility() != View.VISIBLE)
                setVisibility(View.VISIBLE);
            if (playIco != null)
                playIco.setVisibility(View.GONE);
        }
        invalidate();
    }

    @Override
    protected Animator createAnimator() {
        // One full turn from 0 to 360 degrees each second, repeated forever at constant speed.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The angle changes every frame, but the view redraws only while progress is 0, so
                // a determinate arc is not repainted by the animation.
                rotateAngle = (Float) animation.getAnimatedValue();
                // 只有等待进度时才需要转动
                if (progress <= 0)
                    invalidate();
            }
        });
        return animator;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insets the oval by half the stroke so the line is not clipped at the edges; for example,
        // a 6 px stroke moves each side in by 3 px beyond the padding.
        float half = arcPaint.getStrokeWidth() / 2;
        arcRect.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        canvas.drawOval(arcRect, bgPaint);
        if (progress <= 0)
            canvas.drawArc(arcRect, rotateAngle, 90, false, arcPaint);
        else
            canvas.drawArc(arcRect, -90, 360 * progress / 100f, false, arcPaint);
    }
}
