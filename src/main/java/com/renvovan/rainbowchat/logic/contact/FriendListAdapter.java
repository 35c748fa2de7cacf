/*
 * Feeds a RecyclerView with three consecutive bands of rows: registered header rows, then the
 * friend list, then footer rows. Header and footer rows are registered as a view holder class plus
 * a layout and are built by reflection when the RecyclerView asks for them. Every created row gets
 * a click listener that maps its position back to a header index, a friend item or a footer index.
 * Friends are replaced as a whole list through setFriends, while headers and footers are appended
 * one at a time.
 */
package com.renvovan.rainbowchat.logic.contact;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import listitem.ContactItem;
import app.util.AppLog;

import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.contact.viewholder.FriendItemViewHolder;
import com.renvovan.rainbowchat.logic.contact.viewholder.foot.FooterItemViewHolder;
import com.renvovan.rainbowchat.logic.contact.viewholder.head.HeaderItemViewHolder;

import java.util.ArrayList;
import java.util.List;

public class FriendListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "FriendListAdapter";

    protected Fragment fragment;
    /**
     * Null until setFriends is called; every count method treats null as zero rows.
     */
    protected List<ContactItem> friends;

    protected List<HeaderItem> headers;
    protected List<FooterItem> footers;

    /**
     * Read directly by the three row click listeners, which skip the callback while it is null.
     */
    protected ItemClickListener itemClickListener;

    public FriendListAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Package-visible so the row click listeners can subtract the friend rows when computing
     * footer indexes.
     */
    final int getFriendCount() {
        return friends == null ? 0 : friends.size();
    }

    /**
     * 列表项（好友、头部item、尾部item）点击事件的回调接口.
     */
    public interface  ItemClickListener {
        void onFriendClick(ContactItem item);

        void onHeaderClick(int index);

        void onFooterClick(int index);
    }

    /**
     * 看 onBindView 方法就明白了，前面几行是头itemView，然后是朋友列表数据，其余的便是尾部itemView.
     */
    @Override
    public int getItemViewType(int position) {
        // View types encode the band. A header's type is its position, all friends share 100, and
        // a footer's type is its footer index plus 200. With 3 headers, 5 friends and 1 footer,
        // position 2 gives 2, position 4 gives 100 and position 8 gives 8 - 3 - 5 + 200 = 200.
        // Header types stay distinct from 100 only while there are fewer than 100 headers.
        int type;
        if (position < this.getHeaderCount()) {
            type = position;
        }
        else if (position - this.getHeaderCount() < this.getFriendCount()) {
            type = 100;
        }
        else {
            type = position - this.getHeaderCount() - this.getFriendCount() + 200;
        }
        return type;
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        RecyclerView.ViewHolder holder;
        // Because a header type is its header index, it selects the registered HeaderItem
        // directly.
        if (type < 100) {
            HeaderItem headerItem = this.headers.get(type);
            View headerItemView = LayoutInflater.from(this.fragment.getActivity()).inflate(headerItem.layoutRes, viewGroup, false);
            try {
                // The view holder class must have a public constructor taking (Fragment,
                // FriendListAdapter, View). Any reflection failure is logged and rethrown with the
                // underlying cause, which for a constructor that threw is the exception it raised.
                holder = headerItem.viewHolderClass.getConstructor(Fragment.class, FriendListAdapter.class, View.class).newInstance(this.fragment, this, headerItemView);
            } catch (Exception e) {
                AppLog.logDebug(TAG, e.getMessage());
                throw new RuntimeException("创建 header viewHolder 失败了", e.getCause());
            }
            headerItemView.setOnClickListener(new HeaderClickListener(this, holder));
        }
        else if (type == 100) {
            View friendItemView = LayoutInflater.from(this.fragment.getActivity()).inflate(R.layout.contact_item_friend, viewGroup, false);
            holder = new FriendItemViewHolder(this.fragment, this, friendItemView);
            friendItemView.setOnClickListener(new FriendClickListener(this, holder));
        }
        else {
            // Subtracting 200 reverses the footer type encoding from getItemViewType.
            FooterItem footerItem = this.footers.get(type - 200);
            View footerItemView = LayoutInflater.from(this.fragment.getActivity()).inflate(footerItem.layoutRes, viewGroup, false);
            try {
                holder = footerItem.viewHolderClass.getConstructor(Fragment.class, FriendListAdapter.class, View.class).newInstance(this.fragment, this, footerItemView);
            } catch (Exception e) {
                AppLog.logDebug(TAG, e.getMessage());
                throw new RuntimeException("创建 footer viewHolder 失败了", e.getCause());
            }
            footerItemView.setOnClickListener(new FooterClickListener(this, holder));
        }
        return holder;
    }

    public void setFriends(List<ContactItem> friends) {
        // The list is kept as given, not copied, and the whole adapter is redrawn.
        this.friends = friends;
        this.notifyDataSetChanged();
    }

    public List<ContactItem> getFriends() {
        return friends;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void updateHeader(int index, listitem.HeaderItem newHeaderItem) {
        HeaderItem oldHeaderItem = this.headers.get(index);
        // Only the data object changes; the view holder class and layout registered for that
        // header are kept.
        this.headers.set(index, new HeaderItem(oldHeaderItem.viewHolderClass, oldHeaderItem.layoutRes, newHeaderItem));
        this.notifyItemChanged(index);
    }

    @Override
    public int getItemCount() {
        return this.getHeaderCount() + this.getFooterCount() + this.getFriendCount();
    }

    public int getFriendItemCount() {
        return getFriendCount();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Binding dispatches on the holder's class rather than on the view type, then converts the
        // position to an index within its band, in the same way getItemViewType does.
        if (holder instanceof FriendItemViewHolder) {
            ((FriendItemViewHolder) holder).onBind(this.friends.get(position - this.getHeaderCount()));
        }
        else if (holder instanceof HeaderItemViewHolder) {
            HeaderItem headerItem = this.headers.get(position);
            ((HeaderItemViewHolder) holder).onBind(headerItem.item);
        }
        else if (holder instanceof FooterItemViewHolder) {
            FooterItem footerItem = this.footers.get(position - this.getHeaderCount() - this.getFriendCount());
            ((FooterItemViewHolder) holder).onBind(footerItem.item);
        }
    }

    public int getHeaderCount() {
        return headers == null ? 0 : headers.size();
    }

    public int getFooterCount() {
        return footers == null ? 0 : footers.size();
    }

    public void addHeader(Class<? extends HeaderItemViewHolder> viewHolderClass, @LayoutRes int layoutRes, listitem.HeaderItem item) {
        if (this.headers == null) {
            this.headers = new ArrayList<>();
        }
        // The size is taken before the add, so it is the new header's position.
        int len = this.getHeaderCount();
        this.headers.add(new HeaderItem(viewHolderClass, layoutRes, item));
        this.notifyItemInserted(len);
    }

    public void addFooter(Class<? extends FooterItemViewHolder> viewHolderClass, @LayoutRes int layoutRes, listitem.FooterItem item) {
        if (this.footers == null) {
            this.footers = new ArrayList<>();
        }
        this.footers.add(new FooterItem(viewHolderClass, layoutRes, item));
        // Footers are the last band, so the new footer's position is the total item count minus
        // one. With 3 headers, no friends and this first footer, that gives 3 + 0 + 1 - 1 = 3.
        this.notifyItemInserted(this.getHeaderCount() + this.getFriendCount() + this.getFooterCount() - 1);
    }

    /**
     * Registration record for one header row: the holder class to instantiate, the layout to
     * inflate and the data bound to it.
     */
    static class HeaderItem {

        Class<? extends HeaderItemViewHolder> viewHolderClass;
        @LayoutRes
        int layoutRes;
        listitem.HeaderItem item;

        public HeaderItem(Class<? extends HeaderItemViewHolder> viewHolderClass, @LayoutRes int layoutRes, listitem.HeaderItem item) {
            this.viewHolderClass = viewHolderClass;
            this.layoutRes = layoutRes;
            this.item = item;
        }
    }

    static class FooterItem {

        Class<? extends FooterItemViewHolder> viewHolderClass;
        @LayoutRes
        int layoutRes;
        listitem.FooterItem item;

        public FooterItem(Class<? extends FooterItemViewHolder> viewHolderClass, @LayoutRes int layoutRes, listitem.FooterItem item) {
            this.viewHolderClass = viewHolderClass;
            this.layoutRes = layoutRes;
            this.item = item;
        }
    }
}
