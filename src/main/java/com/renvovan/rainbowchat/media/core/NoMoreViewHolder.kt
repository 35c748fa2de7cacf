/*
 * Wraps a given view as a plain holder with no binding logic.
 */
package com.renvovan.rainbowchat.media.core

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class NoMoreViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
