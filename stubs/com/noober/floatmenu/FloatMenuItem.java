/*
 * Stand-in for FloatMenu (com.noober.floatmenu, not served): one row of a floating menu.
 */
package com.noober.floatmenu;

/** 浮动菜单项：文字、左侧图标与调用方自定的 id. */
public class FloatMenuItem {

    private String text;
    private int iconRes;
    private int id;

    public FloatMenuItem setText(String text) {
        this.text = text;
        return this;
    }

    public FloatMenuItem setIcon(int iconRes) {
        this.iconRes = iconRes;
        return this;
    }

    public FloatMenuItem setId(int id) {
        this.id = id;
        return this;
    }

    public int getId() {
        return id;
    }

    String getText() {
        return text;
    }

    int getIconRes() {
        return iconRes;
    }
}
