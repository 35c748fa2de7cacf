/*
 * Holds response code values compared by ArticleHttp: 0 for code-style replies, 1 for err-style
 * replies, and a 302 value.
 */
package com.renvovan.rainbowchat.logic.add.http.base;

public class HttpConstants {

    //可自行定义或修改
    public final static int HTTP_RESPONSE_CODE = 0;

    public final static int HTTP_RESPONSE_SUCCESS = 1;

    public final static int HTTP_RESPONSE_LOGIN_FAIL = 302;

}
