/*
 * Holds a count and an insertion-ordered, duplicate-free set of log items.
 */
package com.renvovan.rainbowchat.global

data class RedPakLog (
        var number: Int = 0,
        var list: LinkedHashSet<RedPakLogItem> = LinkedHashSet()
) {

}
