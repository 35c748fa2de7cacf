package com.renvovan.rainbowchat.bean;

/**
 * Plain public-field holder. All three fields are Strings.
 */
public class EmojiClsBean {
    public String id;
    public String key; //键
    public String selectKey; //选中后 图标的名称
}
