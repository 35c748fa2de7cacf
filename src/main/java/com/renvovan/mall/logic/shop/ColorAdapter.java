package com.renvovan.mall.logic.shop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvovan.mall.shop.dto.Color;
import com.renvovan.rainbowchat.R;

import java.util.List;

/**
 * Color option grid. getItem returns null and getItemId returns 0, so a row's Color is carried as
 * its label's tag.
 */
public class ColorAdapter extends BaseAdapter{

	private Context context;
	private LayoutInflater inflater;
	private int layoutResId;
	private List<Color> colors;
	
	public ColorAdapter(Context context, List<Color> dataList, int layoutResId) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.layoutResId = layoutResId;
		this.colors = dataList;
	}
	
	@Override
	public int getCount() {
		return colors.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		ColorViewHolder holder = null;
		// Text, tag and the selected background are applied only when the view is inflated. A
		// recycled view keeps what it already shows.
		if (contentView == null) {
			contentView = inflater.inflate(this.layoutResId, null);
			holder = new ColorViewHolder();
			holder.label = contentView
					.findViewById(R.id.common_mall_shop_layout_good_detail_girdview_item_radio);
			contentView.setTag(holder);

			if (colors != null) {
				Color data = colors.get(position);

				holder.label.setText(data.getColor_desc());

				holder.label.setTag(data);

			}
			// The first color starts with the selected background.
			if(position == 0) {
				contentView.setBackgroundDrawable(contentView.getResources().getDrawable(R.drawable.common_good_detail_color_selected));
			}

		} else {
			holder = (ColorViewHolder) contentView.getTag();
		}
		return contentView;
	}

	static class ColorViewHolder{
		public TextView label;
	}
}
