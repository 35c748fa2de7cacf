/*
 * Gift grid pager for asking another user for a gift: tapping a gift sends a request message for
 * that gift to userUid instead of sending the gift itself. The base GiftViewPager turns gift
 * metadata into pages of eight items and routes each tap to onGiftSelected. This class supplies
 * each page's grid layout and a cell adapter that shows the gift's name, image and a "我想要" hint.
 * onGiftChosen runs only after the outgoing request's observer fires.
 */
package app.gift.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsatec.android.widget.SimpleGridView;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_friend.gift.model.Gift;
import com.renvovan.rainbowchat.logic.chat_friend.gift.model.GiftsMeta;

import app.chat3.OutgoingMessageHelper;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class ForgetGiftViewPager extends GiftViewPager
{
	public ForgetGiftViewPager(Activity _activity, String userUid)
	{	
		super(_activity, userUid, R.layout.widget_simple_viewpager, R.id.widget_simple_viewpager_layoutBottom, R.id.widget_simple_viewpager_viewPager);
	}
	
	@Override
	protected void onGiftSelected(final Gift gift)
	{
		// Only the gift identifier goes into the message. The Observer captures the final gift, so
		// onGiftChosen gets the same object the user tapped once the send step reports back
		// through update.
		OutgoingMessageHelper.sendGiftForGet(activity, userUid, gift.getGift_ident(), new Observer(){
			@Override
			public void update(Observable arg0, Object data)
			{
				onGiftChosen(gift);
			}
		});			
	}
	
	/**
	 * 创建索要礼物功能的显示控件对象。
	 *  @param _activity 本类所在的父Activity对象
	 *  @param listItemObjs 适配器需要显示的列表数据
	 *  @return 返回一个初始化好的表格控件对象
	 */
	@Override
	protected SimpleGridView createGridViewObj(Activity _activity, ArrayList<SimpleGridView.ListItem> listItemObjs)
	{				
		// Each page of at most eight items gets its own SimpleGridView. The anonymous subclass
		// swaps in ForgetGiftGridAdapter so that cells carry the request-specific hint text.
		SimpleGridView adapterForSend = new SimpleGridView(_activity
				, R.layout.chatting_gift_forget_gridview
				, R.id.chatting_gift_forget_gridview_id
				, R.layout.chatting_gift_forget_gridview_item
				, R.id.chatting_gift_forget_gridview_item_nameView
				, R.id.chatting_gift_forget_gridview_item_imageView
				, listItemObjs){


				
			@Override
			protected SimpleGridView.GridAdapter createGridViewAdapter(Activity _activity
				, int lytResId_gridView, int lytResId_item, int nameViewResId, ArrayList<SimpleGridView.ListItem> listItemObjs)
			{
				ForgetGiftGridAdapter adapter = new ForgetGiftGridAdapter(_activity, lytResId_gridView, lytResId_item, nameViewResId);			 
				adapter.setListData(listItemObjs);
				
				return adapter;
			}			
		};
		
		

		return adapterForSend;
	}
	
	private class ForgetGiftGridAdapter extends SimpleGridView.GridAdapter
	{
		public ForgetGiftGridAdapter(Activity _activity
				, int _listViewResId, int _listItemResId, int _listItemNameViewId)
		{
			super(_activity, _listViewResId, _listItemResId, _listItemNameViewId);
		}
		
		/**
		 * 父类不能优化，只能在子类（每个业务自行）实现表格单元的UI显示工作
		 */
		@Override
		public View getView(int position, View view, ViewGroup parent)
		{		
			// A null view means the grid has no cell to recycle, so one is inflated. A non-null
			// view is reused as is and only its contents are rewritten below, which is why every
			// field is set on every call.
			boolean lowMemoryMode = (view == null);
			
			Gift gift = (Gift)listData.get(position).getRelatedObject();
			if(lowMemoryMode)
			{
				//-----------------------------------------------------------------------------------分支1：
				//新建表格行UI界面视图，并返回之，以备复用
				
				view = layoutInflater.inflate(this.itemResId, null);
			}
			//-----------------------------------------------------------------------------------分支2：
			//每次都需要刷新的UIcontrol
			
			//获得界面上控件显示实例
			TextView nameView = (TextView) view.findViewById(this.nameViewId);
			ImageView imgView = (ImageView) view.findViewById(this.imageViewId);
			TextView hintView = (TextView) view.findViewById(R.id.chatting_gift_forget_gridview_item_hintView);
			//根据本行item对应的数据（数据来自适配器）填充UI界面上的控件显示
			nameView.setText(gift.getGift_name());
			
			GiftsMeta.showGiftDrawable(context, imgView, gift.getRes_drawable_id());

			// For a gift named X the hint reads "我想要 X". It is rebuilt on every call because a
			// recycled cell may still show the previous gift's name.
			hintView.setText("我想要 "+gift.getGift_name());
		
			return view;
		}
	}
}
