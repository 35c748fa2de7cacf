/*
 * A draggable floating panel that shows a pager of applets, a page-indicator row, a close button
 * and a container for a cached WebView. It shares its state with MyApplication's static fields:
 * saved Y position, selected page, applet cache and WebView cache. dispatchTouchEvent times each
 * press; after 100 ms, onInterceptTouchEvent takes the gesture from child views, and onTouchEvent
 * moves the panel vertically within minY..maxY, saving each position. setList and refreshWebView
 * rebuild the list, restore the saved position and page, and refresh the indicator.
 */
package com.selsatec.android.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.AppletListBean;
import com.renvovan.rainbowchat.logic.webview.WebviewPagerAdapter;
import com.renvovan.rainbowchat.logic.webview.WebviewPagerIndicatorAdapter;

import logging.Logger2;

import app.util.IntentFactory;

import java.util.ArrayList;
import java.util.List;

import xyz.doikki.videoplayer.util.PlayerUtils;

public class WebviewFloatMenuLayout extends FrameLayout {
    /**
     * The raw screen Y of the last touch used by the drag. A value of 0 means there is no
     * reference yet, so the first move shifts nothing.
     */
    private int lastTouchY;

    /**
     * Both lists are handed to their adapters once in initView, and afterwards they are only
     * cleared and refilled in place, never replaced.
     */
    private final List<AppletListBean> appletList = new ArrayList<>();
    private final List<Boolean> indicatorStates = new ArrayList<>();
    private LinearLayout webViewLayout;
    private WebViewFloatMenuViewPager viewPager;
    private WebviewPagerAdapter pagerAdapter;
    private RecyclerView indicatorList;
    private WebviewPagerIndicatorAdapter indicatorAdapter;
    /**
     * Holds the start time of the current press, or null between presses. isLongTouch becomes true
     * once an event arrives more than 100 ms after this time.
     */
    private Long lastTouchDownTime;
    private boolean isLongTouch = false;
    private int screenHeight;
    private int maxY;
    private int minY;

    public WebviewFloatMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // 加载布局文件
        View view = LayoutInflater.from(getContext()).inflate(R.layout.widget_float_webview_menu, this, true);
        setY(300);
        Logger2.log("float", "setY 300");
        // 获取屏幕高度
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = PlayerUtils.getWindowManager(getContext());
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        this.screenHeight = displayMetrics.heightPixels;
        // The drag range runs from 2 px down to 200 px above the bottom of the display. On a 1920
        // px tall screen, Y stays within 2..1720.
        this.maxY = displayMetrics.heightPixels - 200; // 拖动时的最大Y值
        this.minY = 2; // 拖动时的最小Y值
        // The list is still empty here, so the panel always starts hidden until setList supplies
        // applets.
        if (appletList.isEmpty()) {
            this.setVisibility(View.GONE);
        }
        // 获取 WebView 容器和 ViewPager
        webViewLayout = findViewById(R.id.webview_layout_box);
        viewPager = findViewById(R.id.viewPager);
        pagerAdapter = new WebviewPagerAdapter(appletList, this::onPagerItemClick);
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();
        indicatorList = findViewById(R.id.indicator_list);
        indicatorAdapter = new WebviewPagerIndicatorAdapter(getContext(), indicatorStates);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL); // 设置为水平方向
        indicatorList.setLayoutManager(layoutManager);
        indicatorList.setAdapter(indicatorAdapter);
        ImageView close = findViewById(R.id.close);
        close.setOnClickListener(this::onCloseClick);
        // Only a non-negative saved position replaces the default of 300.
        if (MyApplication.lastPosition >= 0) {
            setY(MyApplication.lastPosition);
            Logger2.log("float", "setY cacheAppletMenuPositionY:" + MyApplication.lastPosition);
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                updateIndicator(position);
            }

            @Override
            public void onPageSelected(int position) {
                // Stored globally so that setList can reopen the same page after the list is
                // rebuilt.
                MyApplication.webViewIndex = position;
                Logger2.log("Float", "onPageScrolled:" + position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void onPagerItemClick(AdapterView<?> parent, View view, int position, long id) {
        AppletListBean item = appletList.get(position);
        openApplet(item.appletUrl, item.appletName, item.appletImage, item.appletId);
    }

    private void onCloseClick(View view) {
        // refreshWebView then rebuilds the list and the container from whatever the applet cache
        // still holds.
        MyApplication.clearWebViews();
        refreshWebView();
    }

    private void openApplet(String linkUrl, String title, String icon, String appletId){
        // Without an Activity in the context chain, no page is opened.
        Activity a = getActivity();
        if (a != null) {
            Intent intent = IntentFactory.newCommonWebWithShareIntent(a, linkUrl, title, true, true, icon, appletId);
            a.startActivity(intent);
        }
    }

    private Activity getActivity() {
        Context context = getContext();
        // Unwraps context wrappers until an Activity is found, and returns null when the chain
        // ends without one.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Raw screen coordinates are needed because the panel itself moves while dragging, which
        // would shift any view-relative Y.
        int y = (int) event.getRawY();
        // 检查是否处于长按状态
        if (lastTouchDownTime != null && System.currentTimeMillis() - lastTouchDownTime > 100) {
            // This is checked on every event before dispatch. The first event that arrives after
            // 100 ms of holding makes onInterceptTouchEvent, which super.dispatchTouchEvent calls,
            // take the gesture from the child views.
            isLongTouch = true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Logger2.log("__g", "ACTION_DOWN");
                // 按下时记录初始位置
                lastTouchY = y;
                // Only ACTION_UP or ACTION_CANCEL clears the timestamp, so it marks the start of the current press.
                if (lastTouchDownTime == null){
                    lastTouchDownTime = System.currentTimeMillis();
                    Logger2.log("__g", "lastTouchDownTime:"+lastTouchDownTime);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Logger2.log("__g", "ACTION_UP");
                // 抬起时重置长按标志
                lastTouchDownTime = null;
                isLongTouch = false;
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    public void refreshWebView() {
        setList(MyApplication.getAppletCache());
        // Only the first cached applet's WebView is shown, found by its appletId.
        if (MyApplication.getAppletCache().size() > 0){
            String currentPageWebViewName = MyApplication.getAppletCache().get(0).appletId;
            WebView webView = MyApplication.webViewCache.get(currentPageWebViewName);
            if (webView != null) {
                LinearLayout parent = (LinearLayout) webView.getParent();
                if (parent != null) {
                    // A view can have only one parent, so the cached WebView must leave its old
                    // container before addView, which would otherwise throw.
                    parent.removeView(webView);
                }
                getWebViewLayout().removeAllViews();
                getWebViewLayout().addView(webView);
            }
        }else {
            getWebViewLayout().removeAllViews();
        }
    }

    public LinearLayout getWebViewLayout(){
        return webViewLayout;
    }

    public void updateIndicator(int currentPage){
        List<Boolean> tag = new ArrayList<>();
        // Builds one flag per applet, true only at currentPage. Three applets on page 1 give
        // false, true, false; a page outside the list leaves every flag false.
        for (int i = 0; i < appletList.size(); i++) {
            if (i == currentPage){
                tag.add(true);
            }else {
                tag.add(false);
            }
        }
        indicatorStates.clear();
        indicatorStates.addAll(tag);
        indicatorAdapter.notifyDataSetChanged();
        // With zero or one applet, the indicator row is hidden but still keeps its space.
        if (indicatorStates.size() <= 1){
            indicatorList.setVisibility(INVISIBLE);
        }else {
            indicatorList.setVisibility(VISIBLE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Logger2.log("__g", "onInterceptTouchEvent isLongTouch:" + isLongTouch);
        // Returning true makes the ViewGroup dispatch send a cancel to the child and route the
        // rest of the gesture to onTouchEvent, which drags the panel.
        return isLongTouch;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int y = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                // 拖动时更新布局位置，并限制在最小和最大Y值之间
                int deltaY = lastTouchY != 0 ? y - lastTouchY : 0;
                int newY = (int) (getY() + deltaY);
                // Past either bound, the panel is pinned at that bound while the reference Y still
                // advances. Moving back therefore responds at once, without first working off the
                // overshoot.
                if (newY >= maxY) {
                    lastTouchY = y;
                    setY(maxY);
                    MyApplication.lastPosition = maxY;
                } else if (newY <= minY) {
                    lastTouchY = y;
                    setY(minY);
                    MyApplication.lastPosition = minY;
                } else {
                    setY(newY);
                    MyApplication.lastPosition = newY;
                    lastTouchY = y;
                }
                break;
            }
            case MotionEvent.ACTION_DOWN:
                // 按下时记录初始位置
                lastTouchY = y;
                break;
        }
        // Always consuming the event keeps the rest of the gesture coming to this view.
        return true;
    }

    public void setList(List<AppletListBean> appletListBeanList) {
        if (MyApplication.lastPosition >= 0) {
            setY(MyApplication.lastPosition);
        }
        appletList.clear();
        appletList.addAll(appletListBeanList);
        Logger2.log("Float", appletList.size() + "");
        // 打印小程序列表里的名字、图片和链接
        for (AppletListBean applet : appletList) {
            Logger2.log("Float", applet.appletName + ":" + applet.appletImage + ":" + applet.appletUrl);
        }
        pagerAdapter.notifyDataSetChanged();
        Logger2.log("Float", "MyApplication.webviewFloatMenuPosition：" + MyApplication.webViewIndex);
        // Restores the page last selected in the pager, then syncs the indicator to it.
        viewPager.setCurrentItem(MyApplication.webViewIndex);
        updateIndicator(MyApplication.webViewIndex);
        if (appletList.isEmpty()) {
            this.setVisibility(View.GONE);
        } else {
            this.setVisibility(View.VISIBLE);
        }
    }

    public WebviewFloatMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
}
