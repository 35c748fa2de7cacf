/*
 * Holds the inflated error layout; it has no binding logic.
 */
package com.renvovan.rainbowchat.media.core

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ErrorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
