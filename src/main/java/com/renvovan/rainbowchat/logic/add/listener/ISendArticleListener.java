package com.renvovan.rainbowchat.logic.add.listener;

import com.renvovan.rainbowchat.logic.chat_root.meta.ArticleMeta;

/**
 * 文章分享框中点击“发送”时的回调。
 */
public interface ISendArticleListener {
    /** @param meta 要发送的文章数据，可能为null */
    void send(ArticleMeta meta);
}
