/*
 * Detects the soft keyboard opening and closing from layout changes of a root view. The
 * constructor registers the helper as a global-layout listener. Each layout pass compares the root
 * height with the bottom of the visible window frame. keyboardOpen changes only when that gap
 * crosses 260 pixels, and listeners are notified only on such a change, so repeated layouts with
 * the keyboard up do not report again.
 */
package app.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

/**
 * 软键盘状态变化侦听辅助类。
 */
public class SoftKeyboardStateHelper implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Null entries are kept but skipped when notifying.
     */
    private final List<SoftKeyboardStateListener> listeners = new LinkedList<SoftKeyboardStateListener>();
    private final View rootView;
    /**
     * Last reported state; it blocks duplicate open or close events.
     */
    private boolean keyboardOpen = false;
    private int keyboardHeight = 0;

    /**
     * 通过当前Activity根布局View创建一个软键盘辅助工具。
     * @param root
     */
    public SoftKeyboardStateHelper(View root) {
        // Assumes the keyboard starts closed.
        this(root,false);
    }

    /**
     * 通过根布局View创建一个软键盘辅助工具。
     * @param root
     * @param isSoftKeyboardOpened 初始时是否认为软键盘已处于打开状态
     */
    public SoftKeyboardStateHelper(View root, boolean isSoftKeyboardOpened) {
        this.rootView = root;
        this.keyboardOpen = isSoftKeyboardOpened;
        // Callbacks can start on the next layout pass, so listeners added later may miss an early
        // change.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    private void notifyKeyboardClosed(){
        for (SoftKeyboardStateListener listener : listeners) {
            if (listener != null) {
                listener.onSoftKeyboardClosed();
            }
        }
    }

    private void notifyKeyboardOpened(int keyboardHeightInPx){
        this.keyboardHeight = keyboardHeightInPx;
        for (SoftKeyboardStateListener listener : listeners) {
            if (listener != null) {
                listener.onSoftKeyboardOpened(keyboardHeightInPx);
            }
        }
    }

    public void addListener(SoftKeyboardStateListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onGlobalLayout() {
        final Rect r = new Rect();
        //r will be populated with the coordinates of your view that area still visible.
        rootView.getWindowVisibleDisplayFrame(r);
        // Root height 2000 and visible bottom 1100 give 900, which is reported as opened with
        // height 900.
        final int heightDiff = rootView.getRootView().getHeight() - r.bottom;
        LogUtils.logVerbose("SoftKeyboardStateHelper", "键盘高度：" + heightDiff);
        //a height difference of at least 260 pixels is treated as an open keyboard
        if (!keyboardOpen && heightDiff >= 260) {
            this.keyboardOpen = true;
            notifyKeyboardOpened(heightDiff);
        }else if (keyboardOpen && heightDiff < 260) {
            this.keyboardOpen = false;
            notifyKeyboardClosed();
        }
    }


    /**
     * Both callbacks run on the layout callback's thread, inside onGlobalLayout.
     */
    public interface SoftKeyboardStateListener {
        void onSoftKeyboardOpened(int keyboardHeightInPx);
        void onSoftKeyboardClosed();
    }
}
