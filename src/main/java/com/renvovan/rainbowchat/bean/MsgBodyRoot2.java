package com.renvovan.rainbowchat.bean;

import app.AppContext;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.im.dto.MsgBodyRoot;

/**
 * Root message body with the extra String fields h, s and sm.
 */
public class MsgBodyRoot2 extends MsgBodyRoot {
    private String h;
    private String s;
    private String sm;

    public MsgBodyRoot2() {
    }

    /**
     * Parses a message and swaps the text of any type outside the list below for a localized
     * notice. Returns null on a JSON syntax error.
     */
    public static MsgBodyRoot2 parseFromSender(String msg) {
        Gson gson = new Gson();
        MsgBodyRoot2 bean = null;
        try {
            bean = gson.fromJson(msg, MsgBodyRoot2.class);
            if (bean == null) {
                return null;
            }
            int ty = bean.getTy();
            // The m of a listed type is left as received. Adding a new type here keeps its content
            // from being replaced.
            if (
                    ty == 0 ||
                            ty == 1 ||
                            ty == 3 ||
                            ty == 4 ||
                            ty == 7 ||
                            ty == 5 ||
                            ty == 6 ||
                            ty == 8 ||
                            ty == 91 ||
                            ty == 90 ||
                            ty == 2 ||
                            ty == 11 ||
                            ty == 9 ||
                            ty == 12 ||
                            ty == 13 ||
                            ty == 14 ||
                            ty == 10 ||
                            ty == 92 ||
                            ty == 93
            ) {
                //支持的类型,不处理
            } else {
                // The original content is overwritten, so it cannot be recovered from this bean.
                bean.setM(AppContext.getContext().getString(R.string.text_chat_no_support_text_t));
            }
        } catch (JsonSyntaxException e) {
        }
        return bean;
    }

    public String getH() {
        return h;
    }

    public String getS() {
        return s;
    }

    public String getSm() {
        return sm;
    }

    public void setH(String h) {
        this.h = h;
    }

    public void setS(String s) {
        this.s = s;
    }

    public void setSm(String sm) {
        this.sm = sm;
    }
}
