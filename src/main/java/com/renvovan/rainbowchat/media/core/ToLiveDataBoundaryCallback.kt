/*
 * Calls onLoadMore when the last loaded item's key equals id_more_loading. Both lateinit lambdas
 * must be set before paging reaches the end, or reading them throws.
 */
package com.renvovan.rainbowchat.media.core

import androidx.paging.PagedList

class ToLiveDataBoundaryCallback : PagedList.BoundaryCallback<Any>() {

    lateinit var onLoadMore: (() -> Unit)
    lateinit var keyExtractor: (Any) -> String

    override fun onItemAtEndLoaded(itemAtEnd: Any) {
        if ("id_more_loading" == keyExtractor(itemAtEnd)) {
            onLoadMore()
        }
    }
}
