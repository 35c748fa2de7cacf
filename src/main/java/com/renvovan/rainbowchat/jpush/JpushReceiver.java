package com.renvovan.rainbowchat.jpush;

import cn.jpush.android.service.JPushMessageReceiver;

/**
 * 该实现作为Jpush sdk所提供的的广播接收实现。
 */
public class JpushReceiver extends JPushMessageReceiver {

}
