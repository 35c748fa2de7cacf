/*
 * Single-method callback with no arguments; the implementer decides what the push does.
 */
package com.renvovan.rainbowchat.logic.add.listener;

/**
 * 登录内容推送框中点击确认时的回调。
 */
public interface ISpushArticleListener {
    void push();
}
