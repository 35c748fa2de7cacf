/*
 * Binds a list of PoiItem results to rows that show a title, an address line and a checkbox, and
 * tracks one selected row. A row click reads the position stored in the row's tag and passes it to
 * setSelectPosition, which redraws every row so only the chosen one is checked and then calls the
 * subclass hook; the external click listener is called last. getSelectedItem turns the chosen
 * PoiItem into a LocationMeta using the same address rule as the rows. The list is held by
 * reference, so callers change it in place and then call notifyDataSetChangedAndResetSelection.
 */
package com.renvovan.rainbowchat.logic.chat_root.sendlocation.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.services.core.PoiItem;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_root.meta.LocationMeta;
import com.renvovan.rainbowchat.logic.chat_root.sendlocation.utils.LocationOnItemClickLisenter;

import java.util.List;

import text.StringUtils;

/**
 * 简单RecyclerView适配器（针对于获取聊天地图的定位地址列表）。
 *
 */
public class GetLocationPOIListAdapter extends RecyclerView.Adapter<GetLocationPOIListAdapter.MyHolder>
{
    private final static String TAG = GetLocationPOIListAdapter.class.getSimpleName();

    private LocationOnItemClickLisenter mOnItemClickLisenter;
    private List<PoiItem> mList;
    private Context mContext;

    /**
     * -1 means no row is chosen; it is the start value and the value restored whenever the data is
     * reset.
     */
    private int selectPosition = -1;

    public GetLocationPOIListAdapter(Context context, List<PoiItem> list)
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
    public void onBindViewHolder(MyHolder myHolder, int i)
    {
        // The bound position is kept on the view so the shared click handler below can read which
        // row was tapped.
        myHolder.itemView.setTag(i);
        PoiItem item = mList.get(i);

        if (i == getSelectPositon())
            myHolder.mCheckBox.setChecked(true);
        else
            myHolder.mCheckBox.setChecked(false);

        String titleStr = item.getTitle();
        myHolder.mTvTitle.setText(titleStr);
        String addressStr = "";
        // Items built as GetLocationPOIEntity carry their own display text; plain SDK items get
        // province, city, district and snippet joined with no separator.
        if(item instanceof GetLocationPOIEntity)
            addressStr = ((GetLocationPOIEntity)item).getContentForShow();
        else
            addressStr = item.getProvinceName() + item.getCityName() + item.getAdName() + item.getSnippet();

        // If that text counts as empty, the row falls back to raw coordinates, for example
        // 经度：116.4 纬度：39.9.
        if(StringUtils.isEmptyContent(addressStr, true))
        {
            addressStr = "经度：" + item.getLatLonPoint().getLongitude() +
                    " 纬度：" + item.getLatLonPoint().getLatitude();
        }

        myHolder.mTvMessage.setText(addressStr);
        myHolder.itemView.setOnClickListener(v ->
        {
            int position = (int) v.getTag();
            setSelectPosition(position);
            if (mOnItemClickLisenter != null)
                mOnItemClickLisenter.onItemClick(position);
        });
    }

    @Override
    public int getItemCount()
    {
        return mList == null ? 0 : mList.size();
    }

    public void setOnItemClickLisenter(LocationOnItemClickLisenter onItemClickLisenter)
    {
        mOnItemClickLisenter = onItemClickLisenter;
    }

    public int getSelectPositon()
    {
        return this.selectPosition;
    }

    public void notifyDataSetChangedAndResetSelection()
    {
        this.setSelectPosition(-1);
        super.notifyDataSetChanged();
    }

    public void setSelectPosition(int position)
    {
        this.selectPosition = position;
        // Redrawing all rows is what unchecks the previously selected row, since only the row
        // whose index equals selectPosition is bound as checked.
        super.notifyDataSetChanged();

        // call child's code
        this.afterSetSelectPosition();
    }

    /**
     * 在本父类的{@link #setSelectPosition(int)}方法执行完后调用，供子类重写以实现回调。
     */
    protected void afterSetSelectPosition() {}

    /**
     * LOGIC:获取此Adapter中选中的{@link com.amap.api.services.core.PoiItem}所对应的需要显示的地址内容。
     *
     */
    public LocationMeta getSelectedItem()
    {
        LocationMeta result = null;
        if (mList != null && mList.size() > 0)
        {
            int position = getSelectPositon();
            // With nothing selected (a negative position) the first item is returned, so a list
            // that was never tapped still yields its first entry.
            if(position < 0)
                position = 0;
            else if(position > mList.size())
                position = mList.size();

            PoiItem item = mList.get(position);
            result = new LocationMeta();
            result.setLocationTitle(item.getTitle());
            result.setLatitude(item.getLatLonPoint().getLatitude());
            result.setLongitude(item.getLatLonPoint().getLongitude());
            if(item instanceof GetLocationPOIEntity)
                result.setLocationContent(((GetLocationPOIEntity)item).getContentForShow());
            else
                result.setLocationContent(item.getProvinceName() + item.getCityName() + item.getAdName() + item.getSnippet());
        }
        return result;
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

}
