/*
 * Turns plain string parameters into the map of text parts that a multipart form expects.
 */
package com.renvovan.rainbowchat.logic.add.util;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 把普通的键值参数转成multipart表单（@PartMap）需要的RequestBody。
 */
public class RequestBodyUtil {

    /**
     * Every part is sent as UTF-8 plain text.
     */
    private static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");

    /**
     * @param params 参数，值为null时按空字符串提交
     */
    public static Map<String, RequestBody> generateRequestBody(Map<String, String> params) {
        Map<String, RequestBody> body = new HashMap<>();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // A null value becomes an empty part, so the key is still sent; {"a": null} gives part
            // a with an empty body. The result is a HashMap, so the input map's order is not kept.
            body.put(e.getKey(), RequestBody.create(TEXT, e.getValue() == null ? "" : e.getValue()));
        }
        return body;
    }
}
