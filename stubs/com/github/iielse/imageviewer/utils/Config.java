/*
 * Stand-in for the image viewer library (com.github.iielse.imageviewer, not served): its global
 * layout setting. Only what the app's callers use.
 */
package com.github.iielse.imageviewer.utils;

/** 图片查看器的全局设置. */
public class Config {

    /** 状态栏高度（像素），查看器顶部控件据此下移. */
    public static int statusBarHeight = 0;

    /** 打开/关闭动画时长（毫秒）. */
    public static long durationTransformer = 250;
}
