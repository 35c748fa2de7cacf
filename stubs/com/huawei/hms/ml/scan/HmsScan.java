/*
 * Stand-in for Huawei HMS scan kit (com.huawei.hms, not served): one decoded code.
 */
package com.huawei.hms.ml.scan;

/** 一个识别出的码，originalValue 为其原始内容. */
public class HmsScan {

    public final String originalValue;

    public HmsScan(String originalValue) {
        this.originalValue = originalValue;
    }
}
