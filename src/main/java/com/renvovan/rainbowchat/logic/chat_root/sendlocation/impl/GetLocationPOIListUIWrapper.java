/*
 * Owns the location list area of the screen: it looks up the RecyclerView, loading spinner and
 * empty-hint views in the given Activity and creates the adapter over a single list that both this
 * class and the adapter share. Callers fill getListDatas() in place and then call
 * notifyDataSetChanged, or switch the visible area with showContent among list, spinner and hint.
 * The progress and noData states empty the shared list and clear the selection, so the adapter
 * holds no stale rows behind the spinner or hint. Each selection change in the adapter is passed
 * on to the subclass through afterAdapterSetSelectPosition.
 */
package com.renvovan.rainbowchat.logic.chat_root.sendlocation.impl;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.services.core.PoiItem;
import com.renvovan.rainbowchat.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取聊天地图页面中各种聊天地图列表相关数据、UI显示处理的包装类，主要包括以下内容：
 * <ul>
 *     <li>（主）列表UI的初始化</li>
 *     <li>各种列表状态的UI切换逻辑代码，这些状态包括：正在显示数据、正在加载数据、无数据（提示）UI等</li>
 *     <li>主列表RecyclerView的Adapter（{@link GetLocationPOIListAdapter}）初始化代码</li>
 *     <li>（辅）列表数据的简单包装（只含有1个列表集合）</li>
 * </ul>
 *
 */
public abstract class GetLocationPOIListUIWrapper
{
    /**
     * 列表数据集合的示例对象
     */
    private List<PoiItem> mList;

    protected GetLocationPOIListAdapter mAddressListAdapter;
    private View mLayoutOfNoData;
    private TextView mHintViewOfNoData;
    private RecyclerView mRecyclerView;

    /**
     * 列表进度显示的UI控件
     */
    private ImageView mProgressView;
    /**
     * 列表进度显示动画
     */
    private Animation mProgressViewAnimation;

    private Activity parentActivity;

    /**
     * 列表所展示的内容类型枚举
     */
    public enum ContentType
    {
        /**
         * 显示地址数据列表
         */
        data,
        /**
         * 地址列表为空（一般用于各种出错时，比如提示网络断开、定位服务获取错误）
         */
        noData,
        /**
         * 地址列表正在初始化或刷新（显示进度条动画）
         */
        progress;
    }

    public GetLocationPOIListUIWrapper(Activity parentActivity)
    {
        this.parentActivity = parentActivity;
        // The list is created before initGUI because the adapter is built over this same instance;
        // later code mutates it and never replaces it.
        this.mList = new ArrayList<>();

        // 获得UI控件并初始化
        initGUI();
    }

    /**
     * 主列表UI控件的一些初始化
     */
    private void initGUI()
    {
        // The Activity's layout must already be set when this runs, otherwise these lookups return
        // null and setLayoutManager below fails.
        mRecyclerView = parentActivity.findViewById(R.id.chatting_get_location_activity_data_recyclerview);

        // progress显示用的控件
        mProgressViewAnimation = AnimationUtils.loadAnimation(this.parentActivity, R.anim.widget_loading_big1);
        mProgressView = this.parentActivity.findViewById(R.id.chatting_get_location_activity_progress_view);
        mLayoutOfNoData = this.parentActivity.findViewById(R.id.chatting_get_location_activity_nodata_LL);
        mHintViewOfNoData = this.parentActivity.findViewById(R.id.chatting_get_location_activity_nodata_hintView);

        // An anonymous subclass forwards the adapter's selection hook to this wrapper's abstract
        // method, linking a row tap to the concrete screen.
        this.mAddressListAdapter = new GetLocationPOIListAdapter(parentActivity, mList)
        {
            /**
             * 在选中列表项时的代码回调通知（如在此可以根据选项来控制"确认按钮"的可用性）.
             */
            @Override
            protected void afterSetSelectPosition()
            {
                GetLocationPOIListUIWrapper.this.afterAdapterSetSelectPosition();
            }
        };
        mRecyclerView.setLayoutManager(new LinearLayoutManager(parentActivity));
        mRecyclerView.setAdapter(mAddressListAdapter);
    }

    /**
     * 实现本方法的逻辑，可以实现Adapter的{@link GetLocationPOIListAdapter#afterSetSelectPosition()}回调方法的服务（详见此处源码）。
     */
    protected abstract void afterAdapterSetSelectPosition();

    public GetLocationPOIListAdapter getAddressListAdapter()
    {
        return this.mAddressListAdapter;
    }

    public List<PoiItem> getListDatas()
    {
        return mList;
    }

    public void notifyDataSetChanged()
    {
        // Resetting to -1 first means new data never keeps a checked row from the old results;
        // scrolling to 0 shows the top of the new list.
        this.mAddressListAdapter.notifyDataSetChangedAndResetSelection();
        mRecyclerView.smoothScrollToPosition(0);
    }

    /**
     * 列表为空时显示的提示.
     *
     * @param hint 提示内容字符串
     * @return 本包装类本身（用于链式使用）的引用
     * @see #showHintContent(String)
     */
    public GetLocationPOIListUIWrapper setNoDataHint(String hint)
    {
        mHintViewOfNoData.setText(hint);
        return this;
    }

    /**
     * 内容列表所要显示的内容类型设置。
     * <p>
     * 列表为空或者出错时显示提示界面，正常数据时显示列表，正在初始化/更新数据时只显示一个动画。
     *
     * @param contentType 要显示的内容类型
     * @return 本包装类本身（用于链式使用）的引用
     * @see #setNoDataHint(String)
     * @see #showHintContent(String)
     */
    public GetLocationPOIListUIWrapper showContent(ContentType contentType)
    {
        switch (contentType)
        {
            // 显示列表数据（面向完全正常的内容显示）
            case data:
                mRecyclerView.setVisibility(View.VISIBLE);
                mProgressView.setVisibility(View.GONE);
                // clearAnimation stops the spinner animation started in the progress case; hiding
                // the view alone would leave it attached.
                mProgressView.clearAnimation();
                mLayoutOfNoData.setVisibility(View.GONE);
                break;
            // 显示列表没有内容可显示的提示界面给用户（面向异常/无数据场景）
            case noData:
                mRecyclerView.setVisibility(View.GONE);
                mProgressView.setVisibility(View.GONE);
                mProgressView.clearAnimation();
                mLayoutOfNoData.setVisibility(View.VISIBLE);

                // Emptying the list and then calling setSelectPosition(-1) also triggers the full
                // redraw, so the hidden RecyclerView holds no rows.
                this.mList.clear();
                this.mAddressListAdapter.setSelectPosition(-1);
                break;
            case progress:
                mRecyclerView.setVisibility(View.GONE);
                mProgressView.setVisibility(View.VISIBLE);
                // The animation is restarted on every switch to progress and is only cleared by
                // the data or noData cases.
                mProgressView.startAnimation(mProgressViewAnimation);
                mLayoutOfNoData.setVisibility(View.GONE);

                this.mList.clear();
                this.mAddressListAdapter.setSelectPosition(-1);
                break;
            default:
                break;
        }
        return this;
    }

    /**
     * 设置列表区域的提示文字并显示无数据时的提示界面。
     *
     * @param hint 空内容列表时的提示文本
     * @see #showContent(ContentType)
     * @see #setNoDataHint(String)
     */
    public void showHintContent(String hint)
    {
        // Example: showHintContent("网络不可用") sets that text, hides list and spinner, and empties
        // the list.
        this.setNoDataHint(hint).showContent(ContentType.noData);
    }
}
