package com.renvovan.rainbowchat.widgt;

/**
 * 折线图纵坐标的线的类型 枚举
 */
enum LineType {
    /**
     * 折线图
     */
    LINE_GRAPH,

    /**
     * 直方图
     */
    BAR_CHART,
}
