/*
 * ItemTouchHelper callback for the collected-emoji grid: items are dragged in any direction to
 * reorder, and dropping one over a strip at the screen bottom asks the listener to delete it.
 * onMove reorders by rotating the shown list and, when separate, the screen's list.
 * onSelectedChanged marks the start of a drag and getAnimationDuration marks the release.
 * onChildDraw tracks entering or leaving the delete strip and hides an item dropped there.
 * clearView then performs the delete and resets the shared up and inDeleteArea flags for the next
 * gesture.
 */
package com.renvovan.rainbowchat.logic.chat_root;

import android.graphics.Canvas;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.renvovan.rainbowchat.adapter.ColFaceEmojiAdapter;
import com.renvovan.rainbowchat.bean.FaceEmojiBean;

import java.util.Collections;
import java.util.List;

/**
 * 收藏表情管理界面的拖拽处理：长按后拖动可调整表情顺序，拖到屏幕底部的删除区域松手即删除。
 * 第0项是“添加”占位项，既不能拖动，也不能被别的项换到它的位置。
 */
public class MyCallBack extends ItemTouchHelper.Callback {

    /** 屏幕底部删除区域的高度（dp） */
    private static final int DELETE_AREA_HEIGHT_DP = 50;

    private final ColFaceEmojiAdapter adapter;
    /** 适配器正在显示的数据（拖动换位时直接调整其顺序） */
    private final List<FaceEmojiBean> data;
    /** 界面持有的数据列表（与 data 不是同一个对象时同步调整） */
    private final List<FaceEmojiBean> originData;

    /**
     * Optional: with no listener, dragging still reorders, but nothing is deleted and no state
     * callbacks fire.
     */
    private DragListener dragListener;
    /** 手指是否已松开 */
    private boolean up = false;
    /** 当前拖动的项是否处于删除区域 */
    private boolean inDeleteArea = false;

    public MyCallBack(ColFaceEmojiAdapter adapter, List<FaceEmojiBean> data, List<FaceEmojiBean> originData) {
        this.adapter = adapter;
        this.data = data;
        this.originData = originData;
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // The placeholder at position 0 gets neither drag nor swipe flags, so a drag can never
        // start from it.
        if (viewHolder.getLayoutPosition() == 0)
            return makeMovementFlags(0, 0);
        // Swipe flags are 0 because only dragging is supported.
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        // A position of -1 (no adapter position) is also caught by the from <= 0 or to <= 0 test
        // below.
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        // 占位项固定在第0位
        if (from <= 0 || to <= 0 || from >= data.size() || to >= data.size())
            return false;
        // Example: data [P, a, b, c] moved from 1 to 3 becomes [P, b, c, a]; the dragged item
        // lands at the target and the items in between shift back by one.
        swap(data, from, to);
        // originData is rotated only when it is a separate, non-null list long enough for both
        // positions; if it were the same object as data, a second rotation would undo the first.
        if (originData != data && originData != null && from < originData.size() && to < originData.size())
            swap(originData, from, to);
        // The adapter is told only after the list has changed, so its view matches the data;
        // returning true tells ItemTouchHelper the move was accepted.
        adapter.notifyItemMoved(from, to);
        return true;
    }

    private static void swap(List<FaceEmojiBean> list, int from, int to) {
        // Adjacent swaps perform a rotation rather than a single exchange, keeping the order of
        // the items in between; from == to leaves the list unchanged.
        if (from < to) {
            for (int i = from; i < to; i++)
                Collections.swap(list, i, i + 1);
        } else {
            for (int i = from; i > to; i--)
                Collections.swap(list, i, i - 1);
        }
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // 不支持侧滑
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // 拖动由界面在长按时调用 ItemTouchHelper.startDrag 发起
        return false;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Only the start of a drag clears up, so a release flag from an earlier gesture cannot
        // trigger a delete; dragState(true) tells the listener a drag began.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            up = false;
            if (dragListener != null)
                dragListener.dragState(true);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public long getAnimationDuration(@NonNull RecyclerView recyclerView, int animationType, float animateDx, float animateDy) {
        // 松手时记下，clearView 据此判断是否删除
        up = true;
        // ItemTouchHelper asks for this duration when it animates the item after release, which is
        // why it serves as the release signal; the duration itself is left as the default.
        return super.getAnimationDuration(recyclerView, animationType, animateDx, animateDy);
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && dragListener != null) {
            // Top of the delete strip in pixels: 50 dp scaled by density and rounded. Example:
            // density 3.0 gives 150.5, truncated to 150, so on a 2340-pixel-high screen the strip
            // starts at y = 2190.
            DisplayMetrics dm = recyclerView.getResources().getDisplayMetrics();
            int deleteAreaTop = dm.heightPixels - (int) (DELETE_AREA_HEIGHT_DP * dm.density + 0.5f);
            int[] loc = new int[2];
            viewHolder.itemView.getLocationOnScreen(loc);
            // 被拖动项的底边（屏幕坐标，getLocationOnScreen已含当前的平移量）进入删除区域
            boolean nowInDeleteArea = loc[1] + viewHolder.itemView.getHeight() >= deleteAreaTop;
            // deleteState fires only when the state changes, not on every frame. Example: an item
            // at y = 2100 with height 100 has its bottom at 2200, which is at least 2190, so it
            // counts as inside.
            if (nowInDeleteArea != inDeleteArea) {
                inDeleteArea = nowInDeleteArea;
                dragListener.deleteState(inDeleteArea);
            }
            // 在删除区域中松手：先隐藏该项，clearView 时删除
            if (inDeleteArea && up) {
                // The item is only hidden here; the adapter data stays intact until clearView runs
                // after the animation ends.
                viewHolder.itemView.setVisibility(android.view.View.INVISIBLE);
            }
        }
        // super applies the dX and dY translation, so the dragged view still follows the finger.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // super first resets the view's drag translation and elevation.
        super.clearView(recyclerView, viewHolder);
        if (dragListener != null) {
            // The position is read after the drag, so it reflects any reordering done in onMove;
            // the bounds check keeps the placeholder at 0 or a stale index from being deleted.
            int pos = viewHolder.getAdapterPosition();
            if (inDeleteArea && up && pos > 0 && pos < data.size()) {
                // The view hidden in onChildDraw is made visible again before the listener deletes
                // the item, so a recycled holder is not left invisible.
                viewHolder.itemView.setVisibility(android.view.View.VISIBLE);
                dragListener.delItem(data.get(pos));
            }
            // These three calls run after every drag, whether or not anything was deleted, in this
            // order: leave the delete state, end the drag, then the final clearView notice.
            dragListener.deleteState(false);
            dragListener.dragState(false);
            dragListener.clearView();
        }
        // The flags are reset even without a listener, so they never carry over into the next
        // gesture.
        inDeleteArea = false;
        up = false;
    }

    /** 拖拽过程的回调 */
    public interface DragListener {
        /** 拖到删除区域松手：删除该项 */
        void delItem(FaceEmojiBean data);

        /** 是否处于删除区域（用于改变删除区域的提示） */
        void deleteState(boolean oldDelete);

        /** 拖动开始（true）或结束（false） */
        void dragState(boolean isStart);

        /** 一次拖动完全结束 */
        void clearView();
    }
}
