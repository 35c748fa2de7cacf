/*
 * Pops up a grid of icon-and-title menu items beside an anchor view, with a speech-bubble arrow
 * pointing at it. The constructor stores the items, the anchor and the side, then init() inflates
 * the layout, hooks a touch listener onto the anchor, fills the grid through MenuAdapter and
 * measures it to fix the window's width and height. show() reads the anchor's screen position and
 * picks one of four bubbles and animation styles. It puts the menu below the anchor when there is
 * too little room above, and above it otherwise. A tap on an item dismisses the window and then
 * calls the listener with the item's position.
 */
package com.renvovan.rainbowchat.widgt;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renvovan.rainbowchat.R;

import java.util.List;

import menu.DisplayUtils;
import menu.FloatMenuItem;
import graphics.BitmapUtils;

public class FloatMenu extends PopupWindow {
    private GridView gridView;
    private Context context;
    private View anchorView;
    /**
     * True pins the menu 60dp from the right screen edge, false pins it 60dp from the left edge.
     */
    private boolean alignRight;
    private int arrowWidth;
    private int arrowHeight;
    private int menuWidth;
    private int menuHeight;
    private Point screenSize;
    /**
     * Raw screen coordinates of the latest press on the anchor, or the point given to showAt.
     */
    private int touchX;
    private int touchY;
    private List<FloatMenuItem> menuItems;
    /**
     * Four arrow variants from the layout; showBubble keeps exactly one of them visible.
     */
    private View topLeftBubble;
    private View topRightBubble;
    private View bottomLeftBubble;
    private View bottomRightBubble;
    private OnMenuItemClickListener listener;

    public interface OnMenuItemClickListener {
        /**
         * 监听器接口的一个方法，此方法用户来监听菜单Item的点击操作
         * 
         * @param view
         * @param position
         */
        public void onItemClick(View view, int position);
    }

    /**
     * Fields are set before init() because init reads the context, the anchor and the item list.
     * With a background drawable set, outside-touchable plus focusable lets a tap outside the
     * window dismiss it.
     */
    public FloatMenu(Context context, List<FloatMenuItem> menuItems, View triggerView, boolean alignRight) {
        super(context);
        this.context = context;
        this.anchorView = triggerView;
        this.alignRight = alignRight;
        this.screenSize = DisplayUtils.getScreenSize(context);
        this.menuItems = menuItems;
        this.setOutsideTouchable(true);
        this.setFocusable(true);
        this.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.chat_float_menu_bg_t));
        init();
    }

    /**
     * The window is dismissed before the callback runs, so the listener sees it already closed; i
     * is the index into menuItems.
     */
    private void onItemClicked(OnMenuItemClickListener listener, final AdapterView<?> adapterView, View view, final int i, long l) {
        dismiss();
        listener.onItemClick(view, i);
    }
    private void showBubble(View bubble) {
        topLeftBubble.setVisibility(View.GONE);
        topRightBubble.setVisibility(View.GONE);
        bottomLeftBubble.setVisibility(View.GONE);
        bottomRightBubble.setVisibility(View.GONE);
        bubble.setVisibility(View.VISIBLE);
    }
    /**
     * 根据菜单项的数量, 计算出自已的大小
     */
    public void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.chat_float_menu, null, true);
        arrowWidth = DisplayUtils.dpToPx(context, 20f);
        arrowHeight = DisplayUtils.dpToPx(context, 15f);
        // The constructor already stored this anchor, so setAnchorView first clears its touch
        // listener and the field, then sets both again with a new AnchorTouchListener.
        setAnchorView(anchorView);
        topLeftBubble = view.findViewById(R.id.chat_bubble_tl);
        topRightBubble = view.findViewById(R.id.chat_bubble_tr);
        bottomLeftBubble = view.findViewById(R.id.chat_bubble_bl);
        bottomRightBubble = view.findViewById(R.id.chat_bubble_br);
        // At most five columns; seven items give five columns over two rows.
        int menuItemCountInRow = Math.min(this.menuItems.size(), 5);
        gridView = (GridView) view.findViewById(R.id.chat_float_gv);
        gridView.setNumColumns(menuItemCountInRow);
        MenuAdapter menuAdapter = new MenuAdapter(context, menuItems);
        gridView.setAdapter(menuAdapter);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // MeasureSpec keeps its mode in the top two bits, so the size is shifted right by two to
        // leave a large value that still fits in the remaining bits.
        int heightSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        // Measuring the height with AT_MOST makes the grid report its natural height for all rows.
        gridView.measure(widthSpec, heightSpec);
        // Width comes from a fixed per-column formula in dp, not from the measured grid: 45 per
        // column, 16 per gap between columns and 32 of padding. Three items give 135 + 32 + 32 =
        // 199dp; seven items are capped at five columns, giving 225 + 64 + 32 = 321dp.
        menuWidth = BitmapUtils.dpToPx(context, 45*menuItemCountInRow + (Math.min(this.menuItems.size(), 5) -1)*16 + 32);
        // The extra arrowHeight leaves room for the bubble's arrow below or above the grid.
        menuHeight = gridView.getMeasuredHeight() + arrowHeight;
        this.setWidth(menuWidth);
        this.setHeight(menuHeight);
        this.setContentView(view);
    }

    /**
     * gridView exists once the constructor has run init(). Passing null stores null but leaves any
     * grid click listener set earlier in place.
     */
    public void setOnMenuItemClickListener(final OnMenuItemClickListener listener) {
        this.listener = listener;
        if (listener != null) {
            this.gridView.setOnItemClickListener((adapterView, view, i, l) -> onItemClicked(listener, adapterView, view, i, l));
        }
    }

    /**
     * The old anchor loses its touch listener before the new one gets it; passing null only
     * detaches. show() reads anchorView, so an anchor must be set before showing.
     */
    public void setAnchorView(View anchorView) {
        if (this.anchorView != null) {
            this.anchorView.setOnTouchListener(null);
            this.anchorView = null;
        }
        if (anchorView != null) {
            this.anchorView = anchorView;
            this.anchorView.setOnTouchListener(new AnchorTouchListener());
        }
    }

    /**
     * Returns at once when the window is already up, so repeated calls do not reposition it.
     */
    public void show() {
        if (this.isShowing()) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            this.setBackgroundDrawable(new BitmapDrawable());
        }
        // 获取anchorView的全局坐标
        Rect rect = new Rect();
        int[] location1 = new int[2]; // 用来保存 x y
        anchorView.getLocalVisibleRect(rect); // 可以看到的范围
        anchorView.getLocationOnScreen(location1); // 它的x y 左上角
        // This is 1 when the anchor's top edge is closer to the screen top than the menu height
        // plus 40dp, meaning the menu would not fit above it. Example: menuHeight 300px, 40dp as
        // 120px, anchor top at 350px: 350 < 420, so the menu goes below with a top bubble.
        int anchorViewIsAtTopPart = (((location1[1] < (menuHeight + BitmapUtils.dpToPx(context, 40)))) ? 1 : 0);
        if (alignRight == false) {
            // 当放在屏幕左侧，而且菜单位于锚视图的左下角，或顶部：
            if (anchorViewIsAtTopPart != 0) { // 当菜单放在 top left
                showBubble(topLeftBubble);
                this.setAnimationStyle(R.style.floatmenu_Animation_top_left);
                // Adding rect.bottom, the anchor's visible height in its own coordinates, to its
                // screen top gives its bottom edge; the menu starts arrowWidth below that.
                showAtLocation(anchorView, Gravity.TOP | Gravity.START, BitmapUtils.dpToPx(context, 60), location1[1] + rect.bottom + arrowWidth);
            } else {
                this.setAnimationStyle(R.style.floatmenu_Animation_bottom_left);
                showBubble(bottomLeftBubble);
                // Above the anchor: its top, minus the menu height, minus an arrowWidth gap.
                showAtLocation(anchorView, Gravity.TOP | Gravity.START, BitmapUtils.dpToPx(context, 60), location1[1] - menuHeight - arrowWidth);
            }
        } else { // 与屏幕的右侧对齐
            if (anchorViewIsAtTopPart != 0) { // 放在顶部
                this.setAnimationStyle(R.style.floatmenu_Animation_top_right);
                showBubble(topRightBubble);
                // x puts the menu's right edge 60dp from the screen's right edge; y sits
                // arrowHeight higher than in the left-aligned case.
                showAtLocation(anchorView, Gravity.TOP | Gravity.START, screenSize.x - BitmapUtils.dpToPx(context, 60) - menuWidth, location1[1] + rect.bottom + arrowWidth - arrowHeight);
            } else {
                showBubble(bottomRightBubble);
                this.setAnimationStyle(R.style.floatmenu_Animation_bottom_right);
                // Here y sits arrowHeight lower than in the left-aligned case above the anchor.
                showAtLocation(anchorView, Gravity.TOP | Gravity.START, screenSize.x - BitmapUtils.dpToPx(context, 60) - menuWidth, location1[1] - menuHeight - arrowWidth + arrowHeight);
            }
        }
    }

    /**
     * Records the point in touchX and touchY, then runs the same placement as show().
     */
    public void showAt(Point point) {
        touchX = point.x;
        touchY = point.y;
        show();
    }

    @Override
    public void setOnDismissListener(OnDismissListener onDismissListener) {
        super.setOnDismissListener(onDismissListener);
    }

    /**
     * Builds one icon-and-title view per FloatMenuItem; each item's id is its position.
     */
    static class MenuAdapter extends BaseAdapter {
        private Context context;
        private List<FloatMenuItem> items;

        public MenuAdapter(Context context, List<FloatMenuItem> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            FloatMenuItem item = (FloatMenuItem) this.getItem(i);
            convertView = LayoutInflater.from(context).inflate(R.layout.chat_float_menu_item, viewGroup, false);

            ImageView menuItemIco = (ImageView) convertView.findViewById(R.id.chat_menu_item_ico);
            TextView menuItemTitle = (TextView) convertView.findViewById(R.id.chat_menu_item_title);
            menuItemIco.setImageResource(item.getIcon());
            menuItemTitle.setText(item.getTitle());
            return convertView;
        }
    }

    /**
     * Returns false so the anchor's own click and long-click handling still receive the event.
     */
    class AnchorTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                touchX = (int) motionEvent.getRawX();
                touchY = (int) motionEvent.getRawY();
            }
            return false;
        }
    }
}
