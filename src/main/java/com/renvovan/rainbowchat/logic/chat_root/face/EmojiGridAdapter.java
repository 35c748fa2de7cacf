/*
 * Supplies the cells of one emoji grid page, each an ImageView sized from the screen width. A cell
 * shows an emoji from this page's slice of data, the delete button, or nothing. mStartIndex maps
 * each cell position to its place among all emojis, so the last page can end early with the delete
 * button.
 */
package com.renvovan.rainbowchat.logic.chat_root.face;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_root.model.FaceEntity;

import app.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class EmojiGridAdapter extends BaseAdapter {
	// 用于创建表情单元格视图的Context
	private final Context context;
	// 该适配器要显示的所有表情图标datas的某个子集
	private List<FaceEntity> datas;
	// 当前子集中第一个表情在全部表情中的起始索引
	private int mStartIndex;

	public EmojiGridAdapter(Context context, List<FaceEntity> datas,
							int startIndex) {
		this.context = context;
		this.datas = datas == null ? new ArrayList<FaceEntity>(0) : datas;
		this.mStartIndex = startIndex;
	}

	/**
	 * The count is fixed for every page and does not depend on datas.size().
	 */
	@Override
	public int getCount() {
		// 每一页显示34个表情，外加1个“删除按钮”
		return EmojiPageFragment.ITEM_PAGE_COUNT + 1;
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View view = null;
		if (convertView == null) {
			ImageView img = new ImageView(context);

			// gridview单元格的大小由屏幕尺寸计算得出，以下计算每个单元格的边长
			DisplayMetrics dm = img.getContext().getResources().getDisplayMetrics();
			int height = dm.heightPixels;
			int width = dm.widthPixels;
			// 按每行7个单元格计算边长
			int iconLength = (width / 7);

			// 单元格边长最大不超过120px
			if (iconLength > 120) {
				iconLength = 120;
			}

			int padding = (iconLength / 6);

			LogUtils.logVerbose("EmojiGridAdapter", "表情单元格尺寸(像素), 手机屏幕="
					+ height + "*" + width + ", 单元格边长=" + iconLength
					+ ", 单元格内边距=" + padding);

			img.setLayoutParams(new AbsListView.LayoutParams(iconLength,
					iconLength));
			img.setPadding(padding, padding, padding, padding);
			img.setBackgroundResource(R.drawable.chat_face_emoji_bg);

			holder = new ViewHolder();
			holder.image = img;
			// 把显示表情的视图对象及其它引用保存在view中
			img.setTag(holder);

			view = img;
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		// 当前可显示的表情总数
		int displayCount = EmojiPageFragment.getDisplayCount();

		// 当前表情要显示在的全局位置（即效果是在“全部表情”中的位置）
		int curGlobalIndex = (mStartIndex + position);

		// 每一个表情页面上，第一个表情的下标是“0”，最后一个表情的下标是“34”
		boolean showDelBtn = (position == EmojiPageFragment.ITEM_PAGE_COUNT   // 是最后一个表情位置时（34表示的是第35个表情从0数起的索引下标）
				|| curGlobalIndex == displayCount); // 或者是全局表情的最后一个位置时

		// A recycled cell may still hold an emoji or the delete button's transparent background,
		// so both are reset before choosing what to show.
		holder.image.setImageDrawable(null);
		view.setBackgroundResource(R.drawable.chat_face_emoji_bg);
		// 显示“删除”按钮
		if (showDelBtn) {
			holder.image.setImageResource(R.drawable.chat_face_emoji_del_btn);
			// 让“删除”按钮的背景显示为“透明”
			view.setBackgroundDrawable(null);
		}
		// 显示各自表情的图片
		// 如果当前所在位置已超出可显示的表情总数，就不显示
		else if (curGlobalIndex < displayCount) {
			// datas holds only this page's slice, so it is indexed by the page-local position, not
			// the global one.
			holder.image.setImageDrawable(datas.get(position).getImage());
		}
		return view;
	}

	private static class ViewHolder {
		ImageView image;
	}

	/**
	 * 更新表情数据并刷新界面。
	 *
	 * @param datas 新的表情数据，为null时视为空列表
	 */
	public void refresh(List<FaceEntity> datas) {
		this.datas = datas == null ? new ArrayList<FaceEntity>(0) : datas;
		notifyDataSetChanged();
	}
}
