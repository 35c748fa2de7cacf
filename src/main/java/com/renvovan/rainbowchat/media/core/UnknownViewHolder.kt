/*
 * Holds the zero-size fallback view for unmatched or placeholder view types.
 */
package com.renvovan.rainbowchat.media.core

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class UnknownViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
