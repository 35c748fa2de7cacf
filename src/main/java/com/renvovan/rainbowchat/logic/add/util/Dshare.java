/*
 * Builds a plain-text share intent from a title, a summary and a link, aimed either at one target
 * package or at the system chooser.
 */
package com.renvovan.rainbowchat.logic.add.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

/**
 * 把网页/文章链接分享给第三方应用（如微信）的Intent构造。
 * <p>没有接入第三方分享SDK，这里用系统分享（ACTION_SEND）把标题、摘要和链接以文字形式发给目标应用。</p>
 */
public class Dshare {

    /**
     * @param url 链接地址
     * @param type 分享类型（"3"为文章，其它为网页）
     * @param title 标题
     * @param content 摘要
     * @param thumb 缩略图（系统文字分享用不到，仅为与SDK分享保持同一调用方式）
     * @param appId 第三方平台分配的应用id（同上）
     * @param targetPackage 目标应用包名，为空时弹出系统选择框
     */
    public static Intent shareAppURL(String url, String type, String title, String content
            , Bitmap thumb, String appId, String targetPackage) {
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(title)) {
            // Text order is the title, then the summary (only when type is "3"), then the URL,
            // with newlines between them. Example: title T, content C, url u with type "3" gives
            // "T\nC\nu"; with any other type it gives "T\nu".
            text.append(title).append('\n');
        }
        if (!TextUtils.isEmpty(content) && "3".equals(type)) {
            text.append(content).append('\n');
        }
        if (!TextUtils.isEmpty(url)) {
            text.append(url);
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The subject always carries the title, even when the title is null or empty.
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        if (!TextUtils.isEmpty(targetPackage)) {
            // With a target package the intent goes straight to that package and no chooser is
            // shown.
            intent.setPackage(targetPackage);
            return intent;
        }
        // Otherwise the send intent is wrapped in a chooser whose title is the text shown here.
        return Intent.createChooser(intent, "分享到");
    }
}
