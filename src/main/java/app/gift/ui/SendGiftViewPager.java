/*
 * Gift grid pager for sending a gift that costs score: tapping a gift opens a confirm dialog
 * quoting its price, and the yes button hands off to SendConfirmListener, which starts
 * SendGiftTask. That task reports back through two members kept here. scoreListener receives the
 * count from every outcome, and onGiftSent, implemented by concrete subclasses, is called only
 * when the gift is accepted. Each page is a grid whose cells show name, image and price.
 */
package app.gift.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsatec.android.widget.alert.dialog.AlertDialogBuilder;
import com.selsatec.android.widget.SimpleGridView;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_friend.gift.model.Gift;
import com.renvovan.rainbowchat.logic.chat_friend.gift.model.GiftsMeta;

import java.text.MessageFormat;
import java.util.ArrayList;

public abstract class SendGiftViewPager extends GiftViewPager
{
	/**
	 * Must be non-null when a send completes, because each of SendGiftTask's result hooks calls
	 * onScoreLoaded on it.
	 */
	GiftToolsWrapper scoreListener = null;

	public SendGiftViewPager(Activity _activity, String userUid, GiftToolsWrapper scoreListener)
	{	
		super(_activity, userUid, R.layout.widget_simple_viewpager, R.id.widget_simple_viewpager_layoutBottom, R.id.widget_simple_viewpager_viewPager);
		
		this.scoreListener = scoreListener;
	}

	@Override
	protected void onGiftSelected(final Gift gift)
	{
		// Nothing is sent here. The price is substituted into the chatting_gift_before_send_hint
		// pattern through MessageFormat, and the negative button only dismisses the dialog.
		new AlertDialogBuilder(activity)	
			.setTitle(R.string.general_prompt)
			.setMessage(MessageFormat.format((activity.getString(R.string.chatting_gift_before_send_hint)),gift.getPrice()))
			.setPositiveButton(R.string.general_yes, new SendConfirmListener(this, gift))
			.setNegativeButton(activity.getString(R.string.general_no), null)
			.show();
	}
	
	/**
	 * 创建礼物发送显示控件对象。
	 *  @param _activity 本类所在的父Activity对象
	 *  @param listItemObjs 适配器需要显示的列表数据
	 *  @return 返回一个初始化好的表格控件对象
	 */
	@Override
	protected SimpleGridView createGridViewObj(Activity _activity, ArrayList<SimpleGridView.ListItem> listItemObjs)
	{				
		// Same per-page grid construction as the other pagers, but with the forsend layouts and
		// SendGridAdapter, so each cell also shows the price.
		SimpleGridView adapterForSend = new SimpleGridView(_activity
				, R.layout.chatting_gift_forsend_gridview
				, R.id.chatting_gift_forsend_gridview_id
				, R.layout.chatting_gift_forsend_gridview_item
				, R.id.chatting_gift_forsend_gridview_item_nameView
				, R.id.chatting_gift_forsend_gridview_item_imageView
				, listItemObjs){


				
			@Override
			protected SimpleGridView.GridAdapter createGridViewAdapter(Activity _activity
				, int lytResId_gridView, int lytResId_item, int nameViewResId, ArrayList<SimpleGridView.ListItem> listItemObjs)
			{
				SendGridAdapter adapter = new SendGridAdapter(_activity, lytResId_gridView, lytResId_item, nameViewResId);			 
				adapter.setListData(listItemObjs);
				
				return adapter;
			}			
		};
		
		

		return adapterForSend;
	}
	
	private class SendGridAdapter extends SimpleGridView.GridAdapter
	{
		public SendGridAdapter(Activity _activity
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
			// When the grid passes a recycled cell it is reused without inflating, and name, image
			// and price are all rewritten so that no stale gift data remains.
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
			TextView priceView = (TextView) view.findViewById(R.id.chatting_gift_forsend_gridview_item_priceView);
			//根据本行item对应的数据（数据来自适配器）填充UI界面上的控件显示
			nameView.setText(gift.getGift_name());
			
			GiftsMeta.showGiftDrawable(context, imgView, gift.getRes_drawable_id());

			// Shows the plain number from getPrice, the same value quoted in the confirm dialog.
			priceView.setText(String.valueOf(gift.getPrice()));
		
			return view;
		}
	}
	
	/**
	 * Called by SendGiftTask.onGiftAccepted after the success toast and before the score is
	 * forwarded and the notification message goes to the recipient.
	 */
	protected abstract void onGiftSent();
}
