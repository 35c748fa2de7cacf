package com.renvovan.rainbowchat.kt

/**
 * 运行时保存的用户 ID 与 Token。
 */
object SessionState {
    /**
     * Null until assigned; readers must handle a missing user ID or token.
     */
    var userId: String? = null

    var token: String? = null
}
