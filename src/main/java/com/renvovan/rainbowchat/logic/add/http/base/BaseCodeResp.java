/*
 * Response envelope filled by deserialization, with getters only; data is kept as a raw JSON tree
 * until it is read.
 */
package com.renvovan.rainbowchat.logic.add.http.base;

import com.google.gson.JsonElement;

/**
 * 以code字段表示结果的接口返回体：{"code":..,"msg":"..","data":..}。
 * <p>data可能是对象、数组或字符串，统一以JSON文本的形式取出（字符串时取其原值）。</p>
 */
public class BaseCodeResp {

    private int code;
    private String msg;
    private JsonElement data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        // A missing data key and an explicit JSON null both give null.
        if (data == null || data.isJsonNull()) {
            return null;
        }
        // A primitive yields its bare text: the string "ok" becomes ok and the number 12 becomes
        // "12". Objects and arrays come back as compact JSON text.
        return data.isJsonPrimitive() ? data.getAsString() : data.toString();
    }
}
