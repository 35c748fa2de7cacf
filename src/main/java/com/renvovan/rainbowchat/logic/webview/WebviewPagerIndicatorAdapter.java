/*
 * Draws a row of page indicator dots in a RecyclerView, one item per entry of a Boolean list. A
 * true entry shows the active dot drawable and a false entry the inactive one. The list reference
 * is stored as passed, so the owner flips entries and notifies the adapter to move the highlight.
 */
package com.renvovan.rainbowchat.logic.webview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renvovan.rainbowchat.R;

import java.util.List;

public class WebviewPagerIndicatorAdapter extends RecyclerView.Adapter<WebviewPagerIndicatorAdapter.IndicatorViewHolder>{

    private List<Boolean> activeStates;
    private Context context;

    public WebviewPagerIndicatorAdapter(Context context, List<Boolean> activeStates) {
        this.activeStates = activeStates;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(@NonNull IndicatorViewHolder holder, int position) {
        // The tag is reset to the bound position on every bind, because holders are recycled
        // across positions.
        holder.itemView.setTag(position);
        // Auto-unboxing means a null entry in the list throws NullPointerException here.
        boolean isActive = activeStates.get(position);
        if (isActive) {
            holder.indicatorView.setBackgroundResource(R.drawable.active_dot);

        } else {
            holder.indicatorView.setBackgroundResource(R.drawable.un_active_dot);
        }

    }

    @NonNull
    @Override
    public IndicatorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        return new IndicatorViewHolder(LayoutInflater.from(context).inflate(R.layout.webview_float_menu_pager_indicator_item, parent, false));
    }



    @Override
    public int getItemCount() {
        // Item count follows the list size, so the list must be changed together with a notify
        // call.
        return activeStates.size();
    }

    static class IndicatorViewHolder extends RecyclerView.ViewHolder{
        LinearLayout indicatorView;

        public IndicatorViewHolder(View itemView) {
            super(itemView);

            indicatorView = itemView.findViewById(R.id.item_indicator);
        }
    }

}
