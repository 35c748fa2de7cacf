/*
 * Shows a list of ImageData as thumbnails. onBindViewHolder loads each item's url through Glide as
 * a bitmap into a ThumbnailSizeTarget tagged with the row position. It then attaches a click
 * handler that reports the item and the holder's current adapter position to the listener from
 * setListener. setItems replaces the whole list and redraws every row, since no finer change
 * events are sent.
 */
package com.renvovan.rainbowchat.media.thumbnail.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.renvovan.rainbowchat.R
import chat.MyData
import viewer.ImageData

class ThumbnailRecyclerAdapter(list: ArrayList<ImageData>)
    : RecyclerView.Adapter<ThumbnailRecyclerAdapter.ViewHolder>() {

    private var items: ArrayList<ImageData> = list
    private var listener: OnItemClickListener? = null


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        Glide.with(holder.imageView)
                .asBitmap()
                .load((items[position] as MyData).url)
                .into(ThumbnailSizeTarget(position, holder.imageView))
        holder.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThumbnailRecyclerAdapter.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(R.layout.item_thumbnail_view, parent, false)
        return ViewHolder(view)
    }

    fun setListener(listener: OnItemClickListener) {
        this.listener = listener
    }


    fun setItems(list: ArrayList<ImageData>) {
        this.items = list
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        val imageView: ImageView= itemView.findViewById(R.id.image)!!

        private fun dispatchClick(adapter: ThumbnailRecyclerAdapter, item: ImageData, holder: ViewHolder, view: View) {
            // adapterPosition is read at click time, so it can be NO_POSITION (-1) if the row was
            // removed before the click landed.
            adapter.listener?.onItemClick(item, holder.adapterPosition)
        }

        fun bind(item: ImageData){
            itemView.setOnClickListener { view ->
                dispatchClick(this@ThumbnailRecyclerAdapter, item, this, view)
            }
        }
    }


    interface OnItemClickListener {
        fun onItemClick(item: ImageData, position:Int)
    }
}
