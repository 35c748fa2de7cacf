/*
 * Base paged adapter for Cell rows. DIFF treats two cells as the same row when type and id match,
 * and as unchanged when type and extra are also equal. getItemViewType turns each Cell into its
 * type, and onCreateViewHolder inflates the shared error, empty and loading layouts for those
 * types. Any other type gets a zero-size holder.
 */
package com.renvovan.rainbowchat.media.core

import android.view.View
import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.renvovan.rainbowchat.R
import com.renvovan.rainbowchat.media.utils.inflateUnattached

private val DIFF = object : DiffUtil.ItemCallback<Cell>() {
    override fun areItemsTheSame(oldItem: Cell, newItem: Cell): Boolean {
        return newItem.type == oldItem.type && newItem.id == oldItem.id
    }

    override fun areContentsTheSame(oldItem: Cell, newItem: Cell): Boolean {
        return newItem.type == oldItem.type && newItem.extra == oldItem.extra
    }
}

abstract class BasePagedAdapter : PagedListAdapter<Cell, RecyclerView.ViewHolder>(DIFF) {
    private var itemListener: ((String, Any?) -> Unit)? = null

    private val callback: (String, Any?) -> Unit = { item: String, extra: Any? ->
        itemListener?.invoke(item, extra)
    }

    /**
     * With placeholders enabled, PagedList returns null for positions not loaded yet; -1 matches
     * no ItemViewType id, so those rows get the zero-size holder.
     */
    override fun getItemViewType(position: Int): Int = getItem(position)?.type ?: -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        ItemViewType.errorType -> ErrorViewHolder(parent.inflateUnattached(R.layout.layout_recycler_error))
        ItemViewType.emptyType -> EmptyViewHolder(parent.inflateUnattached(R.layout.layout_recycler_empty))
        ItemViewType.loadingType -> MoreLoadingViewHolder(parent.inflateUnattached(R.layout.layout_recycler_loading))
        else -> UnknownViewHolder(View(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(0, 0)
        })
    }
}
