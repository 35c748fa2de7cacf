/*
 * Stand-in for Huawei HMS scan kit (com.huawei.hms, not served): the code type constants.
 */
package com.huawei.hms.ml.scan;

/** 码制常量（可按位组合）. */
public class HmsScanBase {
    public static final int QRCODE_SCAN_TYPE = 1;
    public static final int DATAMATRIX_SCAN_TYPE = 1 << 2;
}
