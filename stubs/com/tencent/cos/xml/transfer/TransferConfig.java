/*
 * Stand-in for the Tencent COS SDK (com.tencent.cos.xml, not served): transfer settings.
 */
package com.tencent.cos.xml.transfer;

/** 传输设置：divisionForUpload 字节及以上的文件分块上传. */
public class TransferConfig {

    final long divisionForUpload;

    private TransferConfig(long divisionForUpload) {
        this.divisionForUpload = divisionForUpload;
    }

    public static class Builder {
        private long divisionForUpload = 2 * 1024 * 1024;

        public Builder setDivisionForUpload(long divisionForUpload) {
            this.divisionForUpload = divisionForUpload;
            return this;
        }

        public TransferConfig build() {
            return new TransferConfig(divisionForUpload);
        }
    }
}
