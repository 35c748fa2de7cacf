/*
 * Stand-in for the Tencent COS SDK (com.tencent.cos.xml, not served): the service settings.
 */
package com.tencent.cos.xml;

/** 服务设置：地域与是否使用 HTTPS（本替身的存储地址取自 ServerUrls，见 CosXmlService）. */
public class CosXmlServiceConfig {

    final String region;
    final boolean https;

    private CosXmlServiceConfig(String region, boolean https) {
        this.region = region;
        this.https = https;
    }

    public static class Builder {
        private String region;
        private boolean https = true;

        public Builder setRegion(String region) {
            this.region = region;
            return this;
        }

        public Builder isHttps(boolean https) {
            this.https = https;
            return this;
        }

        public CosXmlServiceConfig builder() {
            return new CosXmlServiceConfig(region, https);
        }
    }
}
