/*
 * Draws a row of amplitude values, each a percent of the view height, as vertical bars or as a
 * zigzag line, with leadingBars and trailingBars drawn at full height around them. Callers feed
 * values through addAmplitude and then call start(). In UP_DOWN mode a reversing animator pulses
 * the amplitude bars' heights through scale. In LEFT_RIGHT mode a handler task rotates the
 * amplitude list one step every duration. Detaching halts both but leaves running set, so
 * reattaching resumes them; each onDraw rebuilds the full bar list and lays it out by gravity.
 */
package com.renvovan.rainbowchat.widgt;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import java.util.LinkedList;

public class VoiceWaveView extends View {
    /**
     * Values are checked to 0..100 on entry and read as a percent of the view height.
     */
    private LinkedList<Integer> amplitudes = new LinkedList<>();
    private LinkedList<Integer> leadingBars = new LinkedList<>();
    private LinkedList<Integer> trailingBars = new LinkedList<>();
    private LinkedList<Integer> allBars = new LinkedList<>();
    private Paint linePaint;
    private Paint barPaint;
    private float lineSpace = 10f;
    private float lineWidth = 20f;
    /**
     * Milliseconds: one half cycle of the UP_DOWN pulse, or the delay between LEFT_RIGHT shifts.
     */
    private long duration = 200;
    private int color = Color.BLACK;
    private ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
    /**
     * Latest animator value, from 0 to 1, applied only to amplitude bars; it stays 1 outside
     * UP_DOWN.
     */
    private float scale = 1f;
    private Handler handler = new Handler();
    private Path path = new Path();
    private boolean running = false;
    private WaveMode waveMode = WaveMode.UP_DOWN;
    private LineType lineType = LineType.BAR_CHART;
    private int gravity = Gravity.CENTER;
    /**
     * Non-null only after start() in LEFT_RIGHT mode; kept so attach and detach can repost or
     * remove it.
     */
    private Runnable scrollTask = null;

    public VoiceWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(attrs);
    }

    public VoiceWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(attrs);
    }

    /**
     * Both ends are allowed; 101 or -1 throws, and addAmplitude then adds nothing.
     */
    private void checkRange(int num) {
        if (num < 0 || num > 100) {
            throw new IllegalArgumentException("num must be between 0 and 100");
        }
    }

    private void initPaints(AttributeSet attributeSet) {
        barPaint = new Paint();
        barPaint.setAntiAlias(true);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
    }

    private void onAnimationUpdate(ValueAnimator valueAnimator) {
        scale = (float) valueAnimator.getAnimatedValue();
        this.invalidate();
    }

    /**
     * Appends at the tail. When the list grows past count, one entry is dropped from the head, so
     * with a fixed count the size never exceeds count.
     */
    public void addAmplitude(int amplitude, int count) {
        checkRange(amplitude);
        amplitudes.add(amplitude);
        if (amplitudes.size() > count) {
            amplitudes.removeFirst();
        }
    }

    /**
     * The mode is read only here. In UP_DOWN the animator's duration is set once, so later
     * setDuration calls do not change it; in LEFT_RIGHT each repost reads duration afresh.
     */
    public void start() {
        if (running) {
            return;
        }
        running = true;
        if (waveMode == WaveMode.UP_DOWN) {
            animator.setDuration(duration);
            // REVERSE with INFINITE makes scale run from 0 to 1 and back again without end.
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.addUpdateListener(animator1 -> onAnimationUpdate(animator1));
            animator.start();
        } else if (waveMode == WaveMode.LEFT_RIGHT) {
            scrollTask = new Runnable() {
                @Override
                public void run() {
                    // Moves the last value to the front: [10, 20, 30] becomes [30, 10, 20]. An
                    // empty list only redraws.
                    Integer num = amplitudes.pollLast();
                    if (num != null) {
                        amplitudes.addFirst(num);
                    }
                    invalidate();
                    // The task reposts itself, so it loops until onDetachedFromWindow removes it.
                    handler.postDelayed(this, duration);
                }
            };
            handler.post(scrollTask);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (running && scrollTask != null) {
            // Removing first keeps a single queued copy of the task.
            handler.removeCallbacks(scrollTask);
            handler.post(scrollTask);
        } else if (running && !animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        animator.cancel();
        if (scrollTask != null) {
            handler.removeCallbacks(scrollTask);
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        allBars.clear();
        allBars.addAll(leadingBars);
        allBars.addAll(amplitudes);
        allBars.addAll(trailingBars);
        path.reset();
        linePaint.setStrokeWidth(lineWidth);
        linePaint.setColor(color);
        barPaint.setStrokeWidth(lineWidth);
        barPaint.setColor(color);
        for (int i = 0; i < allBars.size(); i++) {
            float scale = 1f;
            // Only indices past the leading bars and before the trailing ones get the animated
            // scale.
            if (i >= leadingBars.size() && i < allBars.size() - trailingBars.size()) {
                scale = this.scale;
            }
            // Example: value 50, height 200px and scale 0.5 give a 50px bar.
            double barHeight = allBars.get(i) / 100.0 * getMeasuredHeight() * scale;
            int mode = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
            float left;
            switch (mode) {
                case Gravity.RIGHT:
                    // A row narrower than the view shifts right by the slack. Five bars with gap
                    // 10 and width 20 make 150px; in a 400px view each moves 250px, so the first
                    // centre lands at 260. A wider row starts at the left and runs past the right
                    // edge.
                    float fullLength = allBars.size() * (lineSpace + lineWidth);
                    if (fullLength < getMeasuredWidth()) {
                        left = lineSpace * i + lineWidth * i + lineWidth / 2;
                        left = left - ((fullLength - getMeasuredWidth()));
                    } else {
                        left = lineSpace * i + lineWidth * i + lineWidth / 2;
                    }
                    break;
                case Gravity.CENTER_HORIZONTAL:
                    // Shifts by half the slack, so the same five bars move 125px.
                    fullLength = allBars.size() * (lineSpace + lineWidth);
                    if (fullLength < getMeasuredWidth()) {
                        left = lineSpace * i + lineWidth * i + lineWidth / 2;
                        left = left - ((fullLength - getMeasuredWidth()) / 2);
                    } else {
                        left = lineSpace * i + lineWidth * i + lineWidth / 2;
                    }
                    break;
                default:
                    left = lineSpace * i + lineWidth * i + lineWidth / 2;
                    break;
            }
            float top = 0;
            float bottom = 0;
            // The default Gravity.CENTER sets both CENTER_HORIZONTAL and CENTER_VERTICAL, so bars
            // are centred both ways.
            mode = gravity & Gravity.VERTICAL_GRAVITY_MASK;
            switch (mode) {
                case Gravity.TOP:
                    top = 0;
                    bottom = (float) barHeight;
                    break;
                case Gravity.BOTTOM:
                    top = (float) (getMeasuredHeight() - barHeight);
                    bottom = getMeasuredHeight();
                    break;
                case Gravity.CENTER_VERTICAL:
                    top = (float) (getMeasuredHeight() / 2 - barHeight / 2);
                    bottom = (float) (getMeasuredHeight() / 2 + barHeight / 2);
                    break;
                // Any other vertical gravity leaves top and bottom at 0, giving a zero-length bar.
                default:
                    break;
            }
            if (lineType == LineType.BAR_CHART) {
                canvas.drawLine(left, top, left, bottom, barPaint);
            }
            // Each value adds a segment from its top at the bar's x down to its bottom halfway
            // into the following gap; the first value starts the path with moveTo.
            if (lineType == LineType.LINE_GRAPH) {
                if (i == 0) {
                    path.moveTo(left, top);
                    path.lineTo(left + lineWidth / 2 + lineSpace / 2, bottom);
                } else {
                    path.lineTo(left, top);
                    path.lineTo(left + lineWidth / 2 + lineSpace / 2, bottom);
                }
            }
            if (lineType == LineType.LINE_GRAPH) {
                canvas.drawPath(path, linePaint);
            }
        }
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setLineSpace(float lineSpace) {
        this.lineSpace = lineSpace;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    /**
     * Read only by start(), so it must be set before starting.
     */
    public void setWaveMode(WaveMode waveMode) {
        this.waveMode = waveMode;
    }
}
