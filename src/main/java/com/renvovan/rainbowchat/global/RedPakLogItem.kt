/*
 * Identifies a log item by id alone. Equals and hashCode ignore name, so a LinkedHashSet keeps
 * only the first item added for each id.
 */
package com.renvovan.rainbowchat.global

data class RedPakLogItem(
        var id: String,
        var name: String
) {

    override fun equals(obj: Any?): Boolean {
        if (this === obj) {
            return true
        }
        if (obj == null || obj.javaClass != RedPakLogItem::class.java) {
            return false
        }
        val r = obj as RedPakLogItem
        return id.equals(r.id)
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

}
