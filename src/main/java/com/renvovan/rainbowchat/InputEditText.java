/*
 * A text field that tells one registered listener about every delete keystroke before the normal
 * edit runs. Hardware-key deletes arrive through onKeyDown. Soft-keyboard deletes arrive through
 * the input connection, which onCreateInputConnection wraps so that single-character backward
 * deletes also raise the event. Both paths go through fireDelEvent, which does nothing until
 * setDelKeyEventListener has been called.
 */
package com.renvovan.rainbowchat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

/**
 * 聊天输入框：在普通EditText的基础上，把“删除键”事件（硬键盘和软键盘都算）通知给
 * {@link DelKeyEventListener}，方便聊天界面处理@成员等整体删除逻辑。
 */
public class InputEditText extends EditText {

    /**
     * 删除键监听器。
     */
    public interface DelKeyEventListener {
        /** 用户按下了删除键 */
        void onDelEvent();
    }

    private DelKeyEventListener delKeyEventListener;

    public InputEditText(Context context) {
        super(context);
    }

    public InputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDelKeyEventListener(DelKeyEventListener delKeyEventListener) {
        this.delKeyEventListener = delKeyEventListener;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection target = super.onCreateInputConnection(outAttrs);
        // A null connection is passed on as null, so the framework sees no connection, just as it
        // would for a plain EditText.
        return target == null ? null : new DelAwareInputConnection(target);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            // Fired before super runs, so the listener still sees the text with the character that
            // is about to be removed.
            fireDelEvent();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void fireDelEvent() {
        if (delKeyEventListener != null) {
            delKeyEventListener.onDelEvent();
        }
    }

    /**
     * 软键盘的删除多以deleteSurroundingText或DEL按键事件送达，两者都转成删除事件。
     */
    private class DelAwareInputConnection extends InputConnectionWrapper {
        DelAwareInputConnection(InputConnection target) {
            super(target, true);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // Only a one-character delete before the cursor counts: deleteSurroundingText(1, 0)
            // fires the event, while (2, 0) or (0, 1) do not. The event fires before the wrapped
            // connection edits the text.
            if (beforeLength == 1 && afterLength == 0) {
                fireDelEvent();
            }
            return super.deleteSurroundingText(beforeLength, afterLength);
        }
    }
}
