/*
 * Root message body that adds h, s and sm to MsgBodyRoot. Its parser turns JSON into an instance
 * and checks the type against a fixed list. For a type outside the list it replaces the content
 * with a localized "not supported" text and keeps the type unchanged. It returns null when parsing
 * yields nothing or throws a syntax error.
 */
package com.renvovan.rainbowchat.bean;

import app.AppContext;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.im.dto.MsgBodyRoot;
import com.renvovan.rainbowchat.im.dto.MsgType;
import com.renvovan.rainbowchat.logic.chat_root.CMsgType;

public class MsgBodyRoot2 extends MsgBodyRoot {
    private String h;
    private String s;
    private String sm;

    public MsgBodyRoot2() {
    }

    /**
     * Callers get back either null or a bean whose m is safe to display, because unknown types
     * arrive with placeholder text instead of a payload the UI cannot render.
     */
    public static MsgBodyRoot2 parseFromSender(String msg) {
        Gson gson = new Gson();
        MsgBodyRoot2 bean = null;
        try {
            bean = gson.fromJson(msg, MsgBodyRoot2.class);
            // Gson yields null for null or empty input, so this early return also skips the type
            // check.
            if (bean == null) {
                return null;
            }
            int ty = bean.getTy();
            // Whitelist drawing on both MsgType and CMsgType constants; a new message type must be
            // added here, or its content will be overwritten on parse.
            if (
                    ty == MsgType.TYPE_TEXT ||
                            ty == MsgType.TYPE_IMAGE ||
                            ty == MsgType.TYPE_GIFT_SEND ||
                            ty == MsgType.TYPE_GIFT_GET ||
                            ty == MsgType.TYPE_CONTACT ||
                            ty == MsgType.TYPE_FILE ||
                            ty == MsgType.TYPE_SHORTVIDEO ||
                            ty == MsgType.TYPE_LOCATION ||
                            ty == MsgType.TYPE_REVOKE ||
                            ty == MsgType.TYPE_SYSTEM_INFO ||
                            ty == MsgType.TYPE_VOICE ||
                            ty == CMsgType.TYPE_REPLY_MSG ||
                            ty == CMsgType.TYPE_APPLET ||
                            ty == CMsgType.TYPE_AT_MSG ||
                            ty == CMsgType.TYPE_IMG_VIDEO_TEXT_MSG ||
                            ty == CMsgType.TYPE_MOVIE_MSG ||
                            ty == CMsgType.TYPE_RED_PAK ||
                            ty == CMsgType.TYPE_SYSTEM_INFO_RED_PAK_JL ||
                            ty == CMsgType.TYPE_SYSTEM_INFO_RED_PAK_GET
            ) {
                //支持的类型,不处理
            } else {
                // For example, {"ty": <unlisted type>, "m": "hello"} comes back with ty unchanged
                // and m set to the string resource. This line needs AppContext to hold a live
                // context when parsing runs.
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
