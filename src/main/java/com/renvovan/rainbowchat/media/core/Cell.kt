/*
 * Holds one list row: its view type, stable id and payload.
 */
package com.renvovan.rainbowchat.media.core

data class Cell(val type: Int, val id: String, val extra: Any?)
