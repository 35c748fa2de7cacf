/*
 * Public-field holder that groups an ImageView with the placeholder resource, user id, corner
 * radius and text for one icon request.
 */
package com.renvovan.rainbowchat.bean;

import android.widget.ImageView;

public class ImgGenIcoBean {
    public int placeholderResId; //图片占位
    public String uid; //用户id
    public ImageView iv;
    public int roundCorner; //多少圆角
    public String text;
}
