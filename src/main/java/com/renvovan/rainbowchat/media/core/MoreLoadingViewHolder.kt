/*
 * Holds the inflated loading-more layout created for the loading type.
 */
package com.renvovan.rainbowchat.media.core

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class MoreLoadingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
