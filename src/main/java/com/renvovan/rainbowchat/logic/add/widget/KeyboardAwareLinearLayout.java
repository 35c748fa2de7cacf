/*
 * A LinearLayout that detects the soft keyboard closing. On every measure pass it compares the
 * window's visible area with the root view's height, and it notifies its listeners only on an
 * open-to-closed change.
 */
package com.renvovan.rainbowchat.logic.add.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.HashSet;
import java.util.Set;

/**
 * 能感知软键盘收起的LinearLayout：根据窗口可见区域的高度变化判断软键盘是否弹出，
 * 软键盘收起时通知 {@link OnKeyboardHiddenListener}。
 */
public class KeyboardAwareLinearLayout extends LinearLayout {

    /**
     * 软键盘收起监听器。
     */
    public interface OnKeyboardHiddenListener {
        void onKeyboardHidden();
    }

    /**
     * A set, so the same listener added twice is still called once per close.
     */
    private final Set<OnKeyboardHiddenListener> hiddenListeners = new HashSet<>();
    /**
     * Reused on every measure pass so that no new rect is allocated.
     */
    private final Rect visibleRect = new Rect();
    /**
     * State from the previous pass; comparing it with the new state limits notifications to the
     * moment the keyboard closes.
     */
    private boolean keyboardOpen = false;

    public KeyboardAwareLinearLayout(Context context) {
        super(context);
    }

    public KeyboardAwareLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardAwareLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addOnKeyboardHiddenListener(OnKeyboardHiddenListener listener) {
        hiddenListeners.add(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Checked before measuring on each pass, so a window resize caused by the keyboard is
        // noticed when the layout is measured again.
        updateKeyboardState();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void updateKeyboardState() {
        getWindowVisibleDisplayFrame(visibleRect);
        int rootHeight = getRootView().getHeight();
        // The root view has not been laid out yet; the method returns without changing the stored
        // state.
        if (rootHeight <= 0) {
            return;
        }
        // 可见区域比根视图矮了超过1/4，认为软键盘弹出了
        boolean open = (rootHeight - visibleRect.bottom) > rootHeight / 4;
        // Example with a root height of 2000: a visible bottom of 1400 leaves 600, which is more
        // than 500, so the keyboard counts as open. A bottom of 2000 then leaves 0, so the
        // keyboard counts as closed and the listeners fire once.
        if (keyboardOpen && !open) {
            // Iterates over a copy, so a listener that adds listeners during the call does not
            // break the loop.
            for (OnKeyboardHiddenListener l : new HashSet<>(hiddenListeners)) {
                l.onKeyboardHidden();
            }
        }
        keyboardOpen = open;
    }
}
