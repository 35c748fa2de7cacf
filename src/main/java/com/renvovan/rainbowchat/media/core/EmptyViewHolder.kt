/*
 * Holds the inflated empty-state layout and binds no data itself.
 */
package com.renvovan.rainbowchat.media.core

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
