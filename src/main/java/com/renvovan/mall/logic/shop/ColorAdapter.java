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
	// Position of the selected color; GoodDetailActivity moves it when another color is tapped.
	int selectedIndex = 0;
	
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
		// Text, tag and background are applied on every call, so a recycled view shows the
		// color of its current position.
		if (contentView == null) {
			contentView = inflater.inflate(this.layoutResId, null);
			holder = new ColorViewHolder();
			holder.label = contentView
					.findViewById(R.id.common_mall_shop_layout_good_detail_girdview_item_radio);
			holder.background = contentView.getBackground();
			contentView.setTag(holder);

		} else {
			holder = (ColorViewHolder) contentView.getTag();
		}

		if (colors != null) {
			Color data = colors.get(position);

			holder.label.setText(data.getColor_desc());

			holder.label.setTag(data);

		}
		// The selected color (the first one until another is tapped) gets the selected background.
		if(position == selectedIndex) {
			contentView.setBackgroundDrawable(contentView.getResources().getDrawable(R.drawable.common_good_detail_color_selected));
		} else {
			contentView.setBackgroundDrawable(holder.background);
		}
		return contentView;
	}

	static class ColorViewHolder{
		public TextView label;
		public android.graphics.drawable.Drawable background;
	}
}
