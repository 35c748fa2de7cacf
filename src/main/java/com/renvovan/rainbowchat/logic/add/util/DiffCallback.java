/*
 * Computes the difference between two lists with DiffUtil and sends the resulting inserts,
 * removes, moves and changes to a RecyclerView adapter for partial redraws.
 */
package com.renvovan.rainbowchat.logic.add.util;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * 用DiffUtil比较新旧两组列表数据，并把差异（增、删、改、移动）通知给adapter做局部刷新。
 * <p>条目按equals比较；调用者在此之后负责把adapter持有的数据替换为新数据。</p>
 */
public class DiffCallback extends DiffUtil.Callback {
    private final List<?> oldItems;
    private final List<?> newItems;

    /**
     * Private, so create is the only entry point; it builds the diff and dispatches it in one
     * step.
     */
    private DiffCallback(List<?> oldItems, List<?> newItems) {
        this.oldItems = oldItems;
        this.newItems = newItems;
    }

    /**
     * 计算新旧数据的差异并派发给adapter。
     */
    public static void create(List<?> oldItems, List<?> newItems, RecyclerView.Adapter<?> adapter) {
        // Passing true turns on move detection, so a reordered item becomes one move rather than a
        // remove plus an insert.
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffCallback(oldItems, newItems), true);
        result.dispatchUpdatesTo(adapter);
    }

    @Override
    public int getOldListSize() {
        // A null list counts as empty; for example, a null old list makes every new item an
        // insert.
        return oldItems == null ? 0 : oldItems.size();
    }

    @Override
    public int getNewListSize() {
        return newItems == null ? 0 : newItems.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        Object o = oldItems.get(oldItemPosition), n = newItems.get(newItemPosition);
        // Two nulls match through the identity test, and a null old item never matches a non-null
        // one. Because identity here also depends on equals, an item whose equals covers its
        // content shows up as a remove plus an insert when that content changes, not as a change.
        return o == n || (o != null && o.getClass() == n.getClass() && o.equals(n));
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        Object o = oldItems.get(oldItemPosition), n = newItems.get(newItemPosition);
        // Null-aware equals: when both items are null the contents count as the same.
        return o == null ? n == null : o.equals(n);
    }
}
