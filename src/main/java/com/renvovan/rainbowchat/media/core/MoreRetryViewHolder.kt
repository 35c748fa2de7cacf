package com.renvovan.rainbowchat.media.core

import androidx.recyclerview.widget.RecyclerView

/**
 * BasePagedAdapter.onCreateViewHolder has no branch that creates this holder.
 */
class MoreRetryViewHolder protected constructor() : RecyclerView.ViewHolder(null)
