/*
 * Hands out view type ids 1 to 6 in declaration order, so empty is 1, error 2 and loading 3.
 */
package com.renvovan.rainbowchat.media.core

object ItemViewType {
    private var nextViewType = 1

    val emptyType: Int = nextViewType++
    val errorType: Int = nextViewType++
    val loadingType: Int = nextViewType++
    private val moreRetryType: Int = nextViewType++
    private val noMoreType: Int = nextViewType++
    private val footerType: Int = nextViewType++
}
