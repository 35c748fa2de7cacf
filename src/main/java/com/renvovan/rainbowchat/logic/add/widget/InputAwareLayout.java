/*
 * Adds nothing to the keyboard-aware layout. Its three constructors mirror the parent's, so the
 * layout can be inflated from XML with or without attributes and a default style.
 */
package com.renvovan.rainbowchat.logic.add.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * H5页面的根布局：感知软键盘的收起（见 {@link KeyboardAwareLinearLayout}）。
 */
public class InputAwareLayout extends KeyboardAwareLinearLayout {

    public InputAwareLayout(Context context) {
        super(context);
    }

    public InputAwareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InputAwareLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
