/*
 * Detects the soft keyboard by watching the height of the window's visible display frame on every
 * global layout pass. A drop of more than 200 px from the last recorded height is reported as the
 * keyboard showing, and a rise of more than 200 px as it hiding; each report resets the baseline.
 */
package app.widget;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyboardHeightWatcher {

    private KeyboardListener listener;
    private View rootView;
    /**
     * A value of 0 means no baseline has been recorded yet.
     */
    int lastHeight;

    public KeyboardHeightWatcher(Activity context) {
        rootView = context.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int currentHeight = r.height();
                // The first layout only records the baseline and reports nothing.
                if (lastHeight == 0) {
                    lastHeight = currentHeight;
                    return;
                }
                if (lastHeight == currentHeight) {//高度不变时不处理
                    return;
                }
                //前后高度有变化
                if ((lastHeight - currentHeight) > 200) {//变小200可以认为是键盘弹出
                    if (listener != null) {
                        listener.keyBoardShow(lastHeight - currentHeight);
                    }
                    lastHeight = currentHeight;
                } else if ((currentHeight - lastHeight) > 200) {//变大200认为键盘收起
                    if (listener != null) {
                        listener.keyBoardHide(currentHeight - lastHeight);
                    }
                    lastHeight = currentHeight;
                }
            }
        });
    }

    /**
     * The listener is set after the constructor has registered the layout callback, so layouts
     * before that still update the baseline but are not reported.
     */
    public static void attach(Activity activity, KeyboardListener listener) {
        new KeyboardHeightWatcher(activity).setListener(listener);
    }

    private void setListener(KeyboardListener listener) {
        this.listener = listener;
    }

    public interface KeyboardListener {
        /**
         * 键盘显示
         *
         * @param keyboardHeigh 键盘高度
         */
        void keyBoardShow(int keyboardHeigh);

        /**
         * 键盘隐藏
         *
         * @param height 可见区域增加的高度
         */
        void keyBoardHide(int height);
    }
}
