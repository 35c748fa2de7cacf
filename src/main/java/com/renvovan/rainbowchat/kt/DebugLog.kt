/*
 * Writes a verbose log line under the fixed tag DEBUG_1.
 */
package com.renvovan.rainbowchat.kt

import app.util.AppLog

fun debug(msg: String) {
    AppLog.logVerbose("DEBUG_1", msg)
}
