/*
 * Binds type 1 list items to a single-text row that shows the item's content string, using the
 * binder_c_letter layout.
 */
package com.renvovan.rainbowchat.logic.add.contact.binder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.add.entity.ContactBean;

import me.drakeet.multitype.ItemViewBinder;

public class CATvViewBinder extends ItemViewBinder<ContactBean, CATvViewBinder.ViewHolder> {

    private static final String TAG = "viewBinder";

    public CATvViewBinder() {
    }

    @Override
    protected void onBindViewHolder(@NonNull CATvViewBinder.ViewHolder holder, @NonNull ContactBean item) {
        holder.itemView.getContext();
        if (item == null) {
            return;
        }
        // Only type 1 items set text; any other type leaves the recycled row's previous text in
        // place.
        if (1 == item.getType()) {
            holder.tv.setText(item.getContent());
        }
    }

    @NonNull
    @Override
    protected CATvViewBinder.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater,
                                                           @NonNull ViewGroup parent) {
        // Inflated without attaching, since RecyclerView adds the row to the parent itself.
        View root = inflater.inflate(R.layout.binder_c_letter, parent, false);
        return new CATvViewBinder.ViewHolder(root);
    }

    /**
     * Holds the one TextView, looked up once per inflated row, so each bind avoids a repeated
     * findViewById call.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv;

        ViewHolder(View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.tv);
        }
    }

}
