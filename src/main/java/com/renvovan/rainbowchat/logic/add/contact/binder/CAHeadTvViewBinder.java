/*
 * Binds list items of type 3 to a row showing a name and an image, both taken from the item's
 * StringItem. onCreateViewHolder inflates the row and caches its views in ViewHolder.
 * onBindViewHolder fills those views and attaches a click handler that hands the StringItem to the
 * IChooseContactHeadListener given at construction. Items of any other type leave the row
 * untouched.
 */
package com.renvovan.rainbowchat.logic.add.contact.binder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.add.contact.listener.IChooseContactHeadListener;
import com.renvovan.rainbowchat.logic.add.entity.ContactBean;
import com.renvovan.rainbowchat.logic.add.entity.StringItem;
import com.renvovan.rainbowchat.logic.add.util.GlideUtils;

import me.drakeet.multitype.ItemViewBinder;

public class CAHeadTvViewBinder extends ItemViewBinder<ContactBean, CAHeadTvViewBinder.ViewHolder> {

    private static final String TAG = "viewBinder";
    /**
     * Null when the no-argument constructor is used, and clicks are then ignored.
     */
    private IChooseContactHeadListener mListener;

    public CAHeadTvViewBinder(IChooseContactHeadListener listener) {
        this.mListener = listener;
    }

    public CAHeadTvViewBinder() {
    }

    @Override
    protected void onBindViewHolder(@NonNull CAHeadTvViewBinder.ViewHolder holder, @NonNull ContactBean item) {
        holder.itemView.getContext();
        if (item == null) {
            return;
        }
        // Only type 3 is rendered here; any other type keeps whatever the recycled holder showed
        // before.
        if (3 == item.getType()) {
            StringItem temp = item.getStringItem();
            holder.tv.setText(temp.getName());
            new GlideUtils().displayRoundImage(temp.getResourceId(), holder.iv,5);
            // The handler is replaced on every bind, so a recycled row always reports the
            // StringItem it currently shows, captured as temp.
            holder.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        mListener.onClick(temp);
                    }
                }
            });
        }
    }

    @NonNull
    @Override
    protected CAHeadTvViewBinder.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater,
                                                               @NonNull ViewGroup parent) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View root = inflater.inflate(R.layout.binder_c_head, parent, false);
        return new CAHeadTvViewBinder.ViewHolder(root);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv;
        private LinearLayout ll;
        private ImageView iv;
        private View line;

        ViewHolder(View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.tv);
            ll = itemView.findViewById(R.id.ll);
            iv = itemView.findViewById(R.id.iv);
            line = itemView.findViewById(R.id.line);

        }
    }

}
