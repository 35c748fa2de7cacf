/*
 * Stand-in for FloatMenu (com.noober.floatmenu, not served): a small popup menu shown under a view
 * or at a touch point.
 */
package com.noober.floatmenu;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 浮动菜单：items() 设置菜单项，show() 显示在锚点控件下方，show(point) 显示在触点处；
 * 点击某项后关闭菜单并回调该项的位置。
 */
public class FloatMenu extends PopupWindow {

    /** 菜单项点击回调. */
    public interface OnItemClickListener {
        void onClick(View v, int position);
    }

    private final Activity activity;
    private final View anchor;
    private final int menuWidthDp;
    private final List<FloatMenuItem> items = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    /** 显示在 anchor 下方的菜单. */
    public FloatMenu(Activity activity, View anchor) {
        this(activity, anchor, 140);
    }

    /** 宽 menuWidthDp 的菜单，用 show(point) 显示在触点处. */
    public FloatMenu(Activity activity, int menuWidthDp) {
        this(activity, null, menuWidthDp);
    }

    private FloatMenu(Activity activity, View anchor, int menuWidthDp) {
        super(activity);
        this.activity = activity;
        this.anchor = anchor;
        this.menuWidthDp = menuWidthDp;
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    public void items(List<FloatMenuItem> menuItems) {
        items.clear();
        if (menuItems != null) {
            items.addAll(menuItems);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /** 在锚点控件下方显示. */
    public void show() {
        buildContent();
        if (anchor != null) {
            showAsDropDown(anchor);
        } else {
            show(new Point(0, 0));
        }
    }

    /** 在屏幕坐标 point 处显示. */
    public void show(Point point) {
        buildContent();
        // The menu's top-left corner goes exactly at the point and is never moved to stay on
        // screen, whereas FloatMenu opens it to the left or upward when the point is near the
        // right or bottom of the screen.
        showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP | Gravity.START, point.x, point.y);
    }

    private void buildContent() {
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(12);
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            FloatMenuItem item = items.get(i);
            TextView row = new TextView(activity);
            row.setText(item.getText());
            row.setTextColor(Color.BLACK);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, pad, pad, pad);
            if (item.getIconRes() != 0) {
                row.setCompoundDrawablesWithIntrinsicBounds(item.getIconRes(), 0, 0, 0);
                row.setCompoundDrawablePadding(dp(8));
            }
            row.setOnClickListener(v -> {
                dismiss();
                if (onItemClickListener != null) {
                    onItemClickListener.onClick(v, position);
                }
            });
            list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        setContentView(list);
        setWidth(dp(menuWidthDp));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private int dp(int value) {
        return Math.round(value * activity.getResources().getDisplayMetrics().density);
    }
}
