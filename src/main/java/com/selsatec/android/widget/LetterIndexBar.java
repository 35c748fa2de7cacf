/*
 * Draws a vertical strip of 28 index symbols ('↑', A to Z, '#') and reports which one the finger
 * is over. onSizeChanged splits the measured height into equal slots. onDraw paints each symbol
 * centred in its slot, with a filled circle behind the selected one. onTouchEvent maps the touch y
 * to a slot, updates selectedIndex and notifies the OnLetterSelectionListener. Lifting the finger
 * or calling clearSelection resets the index to -1, which matches no slot, so nothing is
 * highlighted.
 */
package com.selsatec.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.renvovan.rainbowchat.R;

/**
 * 字母索引条控件（竖向排列的字母列表，触摸时回调当前选中的字母）。
 */
public class LetterIndexBar extends View {
    private static final String TAG = LetterIndexBar.class.getSimpleName();

    // 定义字母表的排序
    private static final String[] LETTERS = {"↑", "A", "B", "C", "D", "E", "F",
            "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
            "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Twelve density-independent pixels converted to raw pixels for the current screen, e.g. 24 px
     * on a display with density 2.
     */
    private float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
    private int viewWidth;
    private float itemHeight;

    /**
     * -1 means no selection; any other value is an index into LETTERS that onDraw highlights.
     */
    private int selectedIndex = -1;

    public LetterIndexBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LetterIndexBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 设置画笔颜色
        paint.setColor(resolveColor(R.color.quick_index_side_bar));
        // 设置画笔字体大小
        paint.setTextSize(textSize);
    }

    private int resolveColor(int color) {
        return getResources().getColor(color);
    }

    /**
     * 清除选择
     */
    public void clearSelection() {
        selectedIndex = -1;
        invalidate(); // 重绘 调用onDraw()
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 设置背景
        setBackgroundColor(Color.TRANSPARENT);
        // 遍历字符数组绘制文本
        for (int i = 0; i < LETTERS.length; i++) {
            String text = LETTERS[i];
            // 计算文本居中时的x 坐标，文本的长度
            int xPos = (int) (viewWidth / 2f - paint.measureText(text) / 2);
            // The text bounds give the glyph's real pixel height, which is used both to drop the
            // baseline so the glyph sits centred in its slot and to size the highlight circle.
            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);
            // Example: with itemHeight 20 and glyph height 10, slot 3 gets its baseline at 10 + 5
            // + 60 = 75 and its circle centred at 70 with radius 8 (0.8 × glyph height);
            // unselected slots draw that circle in transparent colour, so only the selected one
            // shows.
            int height = bounds.height();
            // 计算文本居中时的y坐标
            int yPos = (int) ((itemHeight / 2) + height / 2f + i * itemHeight);

            // 对选中项效果的处理
            paint.setColor(selectedIndex == i ? resolveColor(R.color.colorAccent_light) : Color.TRANSPARENT);//选中的位置颜色
            //画背景圈圈
            canvas.drawCircle(viewWidth/2f, (1f * i + 0.5f) * itemHeight, height * 1.6f / 2f, paint);

            //改变画笔颜色为正常字符颜色即可
            paint.setColor(resolveColor(this.selectedIndex == i ? R.color.white : R.color.quick_index_side_bar));

            // 绘制字符
            canvas.drawText(text, xPos, yPos, paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The slot height is the measured height divided by 28, e.g. 560 px gives 20 px per
        // symbol.
        super.onSizeChanged(w, h, oldw, oldh);
        // 获取控件的宽度
        viewWidth = getMeasuredWidth();
        // 获取单个字母的高度
        itemHeight = 1f * getMeasuredHeight() / LETTERS.length;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                //event.getY()提供的y坐标是相对于本控件本身的
                int newIndex = (int) (event.getY() / itemHeight);
                // The cast truncates toward zero, so with 20 px slots a touch at y 45 lands in
                // slot 2 ('B') and one at y -5 still gives 0 ('↑'); indices of 28 or more and
                // repeats of the current slot are ignored, so the listener fires once per slot
                // change.
                if (newIndex >= 0 && newIndex < LETTERS.length && newIndex != selectedIndex) {
                    // The selection is stored and redrawn only when a listener is set, so without
                    // one a touch changes nothing visible.
                    if (selectionListener != null) {
                        selectionListener.onLetterChanged(LETTERS[newIndex]);
                        // 记录上次的下标
                        selectedIndex = newIndex;
                        invalidate(); // 重绘 调用onDraw()
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Releasing clears the highlight and tells the listener, even when the finger
                // ended outside the strip.
                selectedIndex = -1;
                if (selectionListener != null) {
                    selectionListener.onTouchReleased();
                }
                invalidate();
                break;
        }
        // Returning true claims the whole gesture, so this view keeps receiving the move and up
        // events.
        return true;
    }

    private OnLetterSelectionListener selectionListener;

    public interface OnLetterSelectionListener {
        void onLetterChanged(String letter);

        void onTouchReleased();
    }

    /**
     * Replaces any earlier listener; passing null stops both callbacks and, because of the check
     * in onTouchEvent, stops the highlight as well.
     */
    public void setOnLetterIndexSelectionListener(OnLetterSelectionListener listener) {
        selectionListener = listener;
    }
}
