/*
 * Stand-in for XPopup (com.lxj.xpopup, not served): a popup that slides up from the bottom of the
 * activity. Only what the app's callers use.
 */
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 底部弹窗：show() 时把 getImplLayoutId() 的布局放进一层半透明遮罩，贴在 Activity 内容底部；
 * 布局第一次放入后调用一次 onCreate()；dismiss() 把它从界面上移除。
 */
public abstract class BottomPopupView extends FrameLayout {

    private boolean created = false;
    private boolean showing = false;
    private boolean dismissOnTouchOutside = true;
    private FrameLayout shadowLayer;

    public BottomPopupView(Context context) {
        super(context);
    }

    /** 子类给出弹窗内容的布局. */
    protected abstract int getImplLayoutId();

    /** 弹窗内容布局放入后调用一次，子类在此查找控件. */
    protected void onCreate() {
    }

    public void setDismissOnTouchOutside(boolean dismissOnTouchOutside) {
        this.dismissOnTouchOutside = dismissOnTouchOutside;
    }

    /** 显示弹窗（已显示时不再重复显示）. */
    public BottomPopupView show() {
        if (showing) {
            return this;
        }
        Activity activity = findActivity(getContext());
        if (activity == null) {
            return this;
        }
        if (!created) {
            LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, true);
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        shadowLayer = new FrameLayout(activity);
        shadowLayer.setBackgroundColor(Color.parseColor("#66000000"));
        shadowLayer.setOnClickListener(v -> {
            if (dismissOnTouchOutside) {
                dismiss();
            }
        });
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        setClickable(true);
        // The popup appears at once with no slide-up animation, inside the activity's content view
        // rather than in its own dialog window as in XPopup.
        shadowLayer.addView(this, lp);
        content.addView(shadowLayer, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        showing = true;
        if (!created) {
            created = true;
            onCreate();
        }
        return this;
    }

    /** 关闭弹窗. */
    public void dismiss() {
        if (!showing) {
            return;
        }
        showing = false;
        if (shadowLayer != null && shadowLayer.getParent() instanceof ViewGroup) {
            ((ViewGroup) shadowLayer.getParent()).removeView(shadowLayer);
        }
        shadowLayer = null;
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
