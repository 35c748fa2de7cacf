package com.renvovan.rainbowchat.utils;

/**
 * Log categories, from core trace points down to Room database logs.
 */
public enum Tags {

    TRACE,          // 最最核心的关键点日志
    DEBUG_1,        // 一般性的调试日志
    ROOM_DB         // RoomDb相关的日志
}
