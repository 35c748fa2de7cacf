package com.renvovan.rainbowchat.logic.add.listener;

import com.renvovan.rainbowchat.logic.add.entity.TransmitFriendGroupBean;

import java.util.List;

/**
 * 转发框中选好好友/群后点击确定时的回调。
 */
public interface ITransmitArticleListener {
    /** @param selectList 选中的好友和群（至少一个） */
    void transmit(List<TransmitFriendGroupBean> selectList);
}
