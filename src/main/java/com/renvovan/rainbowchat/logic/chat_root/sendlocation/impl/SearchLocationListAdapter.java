/*
 * Binds keyword search results (PoiItem) to the same row layout as the location list, hiding the
 * checkbox and colouring the first match of the typed text in each row. setList swaps in a new
 * list together with the keyword and redraws all rows; a tap reports the row position from the
 * view tag to the click listener. colorForKeyword builds the highlighted text and falls back to
 * the plain string when there is no match or an error.
 */
package com.renvovan.rainbowchat.logic.chat_root.sendlocation.impl;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.services.core.PoiItem;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_root.sendlocation.utils.LocationOnItemClickLisenter;

import app.util.AppLog;

import java.util.List;

/**
 * 简单RecyclerView适配器（针对于关键字搜索后的地址结果列表）。
 * <p>
 * 它在{@link GetLocationPOIListAdapter}的基础上再度简化，是非常轻量化的列表数据适配器，
 * 且专为关键字搜索（RecyclerView）界面提供服务，因此如果你需要使用更加功能完整的地址数据
 * 适配器，请使用{@link GetLocationPOIListAdapter}。
 *
 *
 */
public class SearchLocationListAdapter extends RecyclerView.Adapter<SearchLocationListAdapter.MyHolder>
{
    private final static String TAG = SearchLocationListAdapter.class.getSimpleName();

    /**
     * Package-private, unlike the other fields; while it is null, taps are ignored.
     */
    LocationOnItemClickLisenter mOnItemClickLisenter;
    private List<PoiItem> mList;
    private Context mContext;

    /**
     * 用户的输入（更新时传入用于显示异色）
     */
    private String userInput = "";

    public SearchLocationListAdapter(Context context, List<PoiItem> list)
    {
        mContext = context;
        mList = list;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        View view = LayoutInflater.from(mContext).inflate(R.layout.chatting_get_location_pio_item, viewGroup,false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(MyHolder myHolder, final int i)
    {
        // Stored so the click handler reads the bound position when the row is tapped.
        myHolder.itemView.setTag(i);
        PoiItem item = mList.get(i);

        // 搜索结果列表里不需要选择效果，所以CheckBox不显示出来
        myHolder.mCheckBox.setVisibility(View.GONE);

        String titleStr = item.getTitle();
        // The title is highlighted only when a keyword is set; a null or empty input leaves it
        // plain.
        if(TextUtils.isEmpty(this.userInput))
            myHolder.mTvTitle.setText(titleStr);
        else
            myHolder.mTvTitle.setText(colorForKeyword(titleStr, this.userInput));

        // The address always goes through colorForKeyword, even with an empty keyword:
        // contains("") is true, so it takes the HTML path with an empty highlighted part.
        String addressStr = item.getProvinceName() + item.getCityName() + item.getAdName() + item.getSnippet();
        myHolder.mTvMessage.setText(colorForKeyword(addressStr, this.userInput));

        myHolder.itemView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                if (mOnItemClickLisenter != null)
                    mOnItemClickLisenter.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return mList == null ? 0 : mList.size();
    }

    public void setList(List<PoiItem> list, String userInput)
    {
        this.userInput = userInput;
        // The list reference is replaced, not copied, so later changes to the caller's list show
        // after the next refresh.
        mList = list;
        this.notifyDataSetChanged();
    }

    public void setOnItemClickLisenter(LocationOnItemClickLisenter onItemClickLisenter)
    {
        mOnItemClickLisenter = onItemClickLisenter;
    }

    static class MyHolder extends RecyclerView.ViewHolder
    {
        TextView mTvTitle, mTvMessage;
        CheckBox mCheckBox;

        public MyHolder(View itemView)
        {
            super(itemView);
            mTvTitle = itemView.findViewById(R.id.chatting_get_location_pio_item_tv_title);
            mTvMessage = itemView.findViewById(R.id.chatting_get_location_pio_item_tv_message);
            mCheckBox = itemView.findViewById(R.id.chatting_get_location_pio_item_checkBox);
        }
    }

    /**
     * 返回带异色显示的关键字.
     *
     * @param content 原始内容文本
     * @param keyWord 要高亮显示的关键字文本
     * @return 返回带异色显示的关键字.
     */
    private static CharSequence colorForKeyword(String content, String keyWord)
    {
        if (null != content)
        {
            try
            {
                // Only the first occurrence is coloured, e.g. content 北京市朝阳区 with keyword 朝阳 gives
                // index 3, pre 北京市, nb 朝阳, suf 区.
                if(content.contains(keyWord))
                {
                    // 得到关键字的起始位置
                    int index = content.indexOf(keyWord);
                    int kl = keyWord.length();
                    String pre = content.substring(0, index);
                    String suf = content.substring(index + kl, content.length());
                    String nb = content.substring(index, index + kl);
                    // The joined string is parsed as HTML, so the text parts are escaped first and
                    // any markup inside content shows as plain text.
                    return Html.fromHtml(TextUtils.htmlEncode(pre) + "<font color=#ff6432>" + TextUtils.htmlEncode(nb) + "</font>" + TextUtils.htmlEncode(suf));
                }
            }
            catch (Exception e)
            {
                // A null keyword makes contains throw; the error is logged and the unformatted
                // content is returned.
                AppLog.logError(TAG, e.getMessage());
            }
        }
        // Null content or no match returns the input as is.
        return content;
    }

}
