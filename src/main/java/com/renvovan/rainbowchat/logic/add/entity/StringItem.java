/*
 * Mutable text entry with an id, a label and a resource id. It is filled either by the
 * two-argument constructor or by setters, and the same fields mean different things depending on
 * how the list uses the entry.
 */
package com.renvovan.rainbowchat.logic.add.entity;

/**
 * 联系人选择列表中的简单文字条目：右侧字母索引条的一个字母，或列表头部的一个固定选项（如“所有人”）。
 */
public class StringItem {
    /** 条目id：字母索引时为该字母分组在列表中的位置 */
    private int id;
    /** 显示的文字 */
    private String name;
    /** 图标资源id（头部选项）；字母索引时记录该字母对应的数据位置 */
    private int resourceId;

    /**
     * Leaves id and resourceId at 0 and name null until the setters run.
     */
    public StringItem() {
    }

    public StringItem(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }
}
