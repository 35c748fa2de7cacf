/*
 * Holder for two request strings with plain accessors and no checks; both values stay null until
 * they are set.
 */
package com.renvovan.rainbowchat.logic.add.http.bean.entity;

/**
 * 文章接口（/api/Index/article）的请求参数。
 */
public class ArticleExampleReq {
    /** 文章类型 */
    private String type;
    /** 文章来源地址 */
    private String base_url;

    public String getType() {
        return type;
    }

    public String getBase_url() {
        return base_url;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setBase_url(String base_url) {
        this.base_url = base_url;
    }
}
