/*
 * Shows a product's pictures one at a time in a Gallery. onCreate reads the picture list and the
 * start position from the launching intent, binds the list through PicAdapter, selects that
 * position, and then registers listeners. Scrolling stores the current position, and tapping any
 * picture closes the screen. selectedIndex is static, so an intent without a "position" extra
 * reopens at the position last viewed in any earlier instance. PicAdapter loads each picture from
 * the configured temp directory through ImageLoader and shows a default image while none is
 * available.
 */
package com.renvovan.mall.logic.shop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selsatec.android.widget.BaseActivity;
import com.selsatec.android.widget.BaseListAdapter;
import com.selsatec.android.widget.ImageLoader;
import com.renvovan.mall.MallConfig;
import com.renvovan.mall.shop.dto.Pic;
import com.renvovan.rainbowchat.R;
import logging.Logger2;

import java.util.ArrayList;

public class GoodDetailPicShowerActivity extends BaseActivity
{
	/**
	 * Static, so every instance shares it; it is both the fallback start position and the place
	 * scrolling writes to.
	 */
	private static int selectedIndex = 0;
	
	private Gallery gallery = null;
	private PicAdapter adapter = null;
	private ArrayList<Pic> picList = null;
	
	/**
	 * Must run after initDataFromIntent, because it binds picList and selects selectedIndex as
	 * read from the intent.
	 */
	private void initGallery()
	{
		this.gallery = (Gallery)findViewById(R.id.common_mall_shop_layout_good_detail_shower_goodPicsGalery);
		this.adapter = new PicAdapter(this);
		this.adapter.setListData(this.picList);
		this.gallery.setAdapter(this.adapter);
		
		this.gallery.setSelection(selectedIndex);
	}
	
	private void initDataFromIntent()
	{
		// Unchecked cast of the "PicOfColor" extra; the result is null when the extra is absent.
		this.picList = (ArrayList<Pic>) getIntent().getSerializableExtra("PicOfColor");
		// The default is the current static value: if the last view ended at index 3 and the
		// intent has no "position", the gallery opens at 3.
		selectedIndex = getIntent().getIntExtra("position", selectedIndex);
	}
	
	/**
	 * Must run after initGallery, which assigns gallery.
	 */
	private void initListeners()
	{
		this.gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3)
			{
				selectedIndex = arg2;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0){}
		});

		this.gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				GoodDetailPicShowerActivity.this.finish();
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.common_mall_shop_layout_good_detail_pic_shower);

		initDataFromIntent();
		initGallery();
		initListeners();
	}
	
	/**
	 * A dot image with 5 px padding and wrap-content LinearLayout params; it starts inactive
	 * (white) and turns black when setActive(true) is called.
	 */
	private static class IndicatorImageView extends ImageView {
		public IndicatorImageView(Context context, AttributeSet attrs) {
			super(context, attrs);

			initLayout();
		}

		private void initLayout() {
			LinearLayout.LayoutParams ivLP = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

			this.setPadding(5, 5, 5, 5);
			this.setLayoutParams(ivLP);

			this.setActive(false);
		}

		public void setActive(boolean active) {
			if (active)
				this.setImageResource(R.drawable.common_mall_guide_dot_black);
			else
				this.setImageResource(R.drawable.common_mall_guide_dot_white);
		}
	}
	
	private static class PicAdapter extends BaseListAdapter<Pic>
	{
		private ImageLoader imageLoader = null;
		private int cachedPosition = -1;

		public PicAdapter(Activity ma)
		{
			super(ma, R.layout.common_mall_shop_layout_good_detail_pic_item2);
			this.imageLoader = new ImageLoader(MallConfig.getInstance(ma).getConfig().getStorageDir());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A null convertView means there is no recycled row, so the item layout is inflated
			// only in that case.
			boolean needInflateTheView = (convertView == null);
			View outerView = convertView;

			try
			{
				Pic pic = this.listData.get(position);

				// 创建或重用view
				if (needInflateTheView)
					outerView = this.layoutInflater.inflate(this.itemResId, null);
				else
					outerView = convertView;

				ImageView iv = (ImageView)outerView.findViewById(R.id.common_mall_shop_layout_good_detail_pic_item_imageView);

				// A null return leaves the default picture in place. When ImageLoader calls the
				// listener, it sets the delivered bitmap on the view it passes in.
				Bitmap b = this.imageLoader.loadBitmap(
						iv
						, MallConfig.getInstance(getContext()).getConfig().getTempDir()+pic.getPic_path()
						, new ImageLoader.ImageLoadListener() {
							@Override
							public void imageLoad(ImageView imageView, Bitmap b)
							{
								imageView.setImageBitmap(b);
							}
						});

				if (b == null)
					iv.setImageResource(R.drawable.common_mall_default_pic);
				else
					iv.setImageBitmap(b);
			}
			catch(OutOfMemoryError oom)
			{
				Logger2.e(GoodDetailActivity.class.getSimpleName(), "商品图片显示内存不足,建议退出程序并重新进入.");
				Toast.makeText(getContext(), "商品图片显示内存不足,建议退出程序并重新进入.", Toast.LENGTH_SHORT).show();
			}

			return outerView;
		}
	}
}
