/*
 * Maps a reply made of an int err, a msg and a JSON object data. getData hands data back
 * re-serialized as a JSON string.
 */
package com.renvovan.rainbowchat.logic.add.http.base;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class BaseResp {

    private int err;
    private String msg;
    private JSONObject data;

    /**
     * Returns the text form of data rather than the object, so callers receive a string; fastjson
     * writes a null data as the text null.
     */
    public String getData() {
        return JSON.toJSONString(data);
    }

    public int getErr() {
        return err;
    }

    public String getMsg() {
        return msg;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    public void setErr(int err) {
        this.err = err;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "BaseResp{" +
                "err=" + err +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }
}
