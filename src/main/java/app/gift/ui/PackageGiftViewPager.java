/*
 * Pager over the local user's gift package: it builds one grid item per GiftInPackage, pages the
 * items eight at a time with matching indicators, and shows each gift's name, image, price and
 * quantity. Tapping a gift opens the gift history screen for that gift and the local user. The
 * total quantity across all pages decides whether the pager or the empty hint is visible. That
 * total is recomputed after every load and whenever a page's adapter reports a data change.
 * giftObserver is handed out for other code to register, and it rebuilds the whole pager from the
 * GiftInPackageMeta it receives.
 */
package app.gift.ui;

import app.AppContext;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsatec.android.widget.SimpleViewPager;
import com.selsatec.android.widget.SimpleGridView;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_friend.gift.model.GiftInPackage;
import com.renvovan.rainbowchat.logic.chat_friend.gift.model.GiftInPackageMeta;
import com.renvovan.rainbowchat.logic.chat_friend.gift.model.GiftsMeta;

import app.util.IntentFactory;

import com.selsatec.epc.common.util.DataMap;
import text.StringUtils;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class PackageGiftViewPager extends SimpleViewPager
{
	/**
	 * Used to start the history activity, and as the context when the observer rebuilds the pager.
	 */
	protected Activity activity = null;

	public PackageGiftViewPager(Activity _activity)
	{	
		super(_activity, R.layout.chatting_gift_package_viewpager, R.id.chatting_gift_package_viewpager_layoutBottom, R.id.chatting_gift_package_viewpager_viewPager);
		// 保存引用
		this.activity = _activity;
	}

	protected SimpleGridView.ItemAction createActionItem(Activity _activity, Object relatedObject)
	{
		// 生成(并返回)一个新对象(匿名内部类对象)
		return new SimpleGridView.ItemAction(relatedObject)
		{
			@Override
			public void actionPerformed(Object relatedObject)
			{
				// Only GiftInPackage items trigger an action; anything else is ignored.
				if (relatedObject != null && relatedObject instanceof GiftInPackage)
				{
					GiftInPackage gip = (GiftInPackage)relatedObject;
					sendGiftFromPackage(gip);
				}
			}
		};
	}

	/**
	 * 点击包裹中的礼物时，打开该礼物对应的界面.
	 * 
	 * @param gip 被点击的礼物封装对象
	 */
	protected void sendGiftFromPackage(GiftInPackage gip)
	{
		if (gip == null)
		{
			return;
		}
		// Without local user info there is no uid to show history for, so the tap does nothing.
		// The uid passed as toUid is the local user's own.
		RosterElementEntity rosterElementEntity = AppContext.getInstance().getLocalUserInfo();
		if (rosterElementEntity != null)
		{
			String toUid = rosterElementEntity.getUser_uid();
			String giftIdent = gip.getGift_ident();
			activity.startActivity(IntentFactory.newGiftsHistoryIntent(activity, toUid, giftIdent));
		}
	}

	protected ArrayList<SimpleGridView.ListItem> buildPackageItems(Activity _activity, GiftInPackageMeta giftMeta)
	{
		ArrayList<SimpleGridView.ListItem> listItemObjs = new ArrayList<SimpleGridView.ListItem>(); // 用于表格显示的数据集

		DataMap<String, GiftInPackage> dic = giftMeta.getGiftsInPackageData();

		// Items follow the DataMap key order. Each item keeps its GiftInPackage as its related
		// object, which getTotalQuantity and getView later cast back.
		for (String gift_ident : dic.keys())
		{
			GiftInPackage gip = dic.get(gift_ident);

			SimpleGridView.ListItem listItem = new SimpleGridView.ListItem(this.createActionItem(_activity, gip), gip.getGift_name() // 要显示在表格中的《名称》文字内容
					, null // 暂不需要显示《说明》信息，故本参数填null即可
			);
			listItemObjs.add(listItem);
		}

		return listItemObjs;
	}

	/**
	 * 创建礼物包裹(接收礼物时的)显示控件对象.
	 * 
	 * @param _activity 本类所在的父Activity对象
	 * @param listItemObjs 适配器需要显示的列表数据
	 * @return 返回一个初始化好的表格控件对象
	 */
	protected SimpleGridView createGridViewObj(Activity _activity, ArrayList<SimpleGridView.ListItem> listItemObjs)
	{
		SimpleGridView adapterForSend = new SimpleGridView(_activity, R.layout.chatting_gift_package_gridview, R.id.chatting_gift_package_gridview_id, R.layout.chatting_gift_package_gridview_item, R.id.chatting_gift_package_gridview_item_nameView, R.id.chatting_gift_package_gridview_item_imageView, listItemObjs)
		{
			@Override
			protected SimpleGridView.GridAdapter createGridViewAdapter(Activity _activity, int lytResId_gridView, int lytResId_item, int nameViewResId, ArrayList<SimpleGridView.ListItem> listItemObjs)
			{
				// Overriding notifyDataSetChanged keeps the empty-hint state in step with changes
				// reported through an adapter, not only with full reloads through
				// showPackageGifts.
				PackageGridAdapter adapter = new PackageGridAdapter(_activity, lytResId_gridView, lytResId_item, nameViewResId){
					@Override
					public void notifyDataSetChanged()
					{
						super.notifyDataSetChanged();
						// Sums quantities over every page, not just the page this adapter belongs
						// to.
						updateGiftCount(getAllGiftsQuantity());
					}
				};
				adapter.setListData(listItemObjs);
				return adapter;
			}
		};
		return adapterForSend;
	}

	public void updateGiftCount(int allGiftsQuantity)
	{
		onGiftCountChanged(allGiftsQuantity);

		// Both views are looked up in mLayoutInflater on each call, and exactly one of them ends
		// up visible.
		View viewPager = mLayoutInflater.findViewById(R.id.chatting_gift_package_viewpager_rl);
		View emptyHint = mLayoutInflater.findViewById(R.id.chatting_gift_package_null_ll);
		// A total of 0, including an empty package with no pages at all, hides the pager and shows
		// the empty hint; any positive total does the reverse. onGiftCountChanged is called with
		// the total before the visibility changes.
		if (allGiftsQuantity > 0)
		{
			viewPager.setVisibility(View.VISIBLE);
			emptyHint.setVisibility(View.GONE);
		}
		else
		{
			viewPager.setVisibility(View.GONE);
			emptyHint.setVisibility(View.VISIBLE);
		}
	}

	public void showPackageGifts(Activity _activity, GiftInPackageMeta giftMeta)
	{
		ArrayList<SimpleGridView.ListItem> listItemObjs = buildPackageItems(_activity, giftMeta);
		// Same paging rule as GiftViewPager: 10 items make pages of 8 and 2.
		ArrayList<View> pageViews = getViews(_activity, listItemObjs, 8);
		ArrayList<SimpleViewPager.PagerIndicator> pagerInicators = getPagerIndicators(_activity, listItemObjs.size(), 8);

		this.putDatas(pageViews, pagerInicators);

		// Runs after putDatas so that the count is taken over the pages just handed to the pager.
		updateGiftCount(getAllGiftsQuantity());
	}

	public int getAllGiftsQuantity()
	{
		int result = 0;
		// Every page must be a SimpleGridView built by createGridViewObj here, because its adapter
		// is cast to PackageGridAdapter. Example: one page holding quantities 2 and 3 plus a
		// second page holding 1 gives 6.
		for (View pageView : getViews())
		{
			SimpleGridView gv = (SimpleGridView) pageView;
			PackageGridAdapter adapter = (PackageGridAdapter) gv.getGridViewAdapter();
			result += adapter.getTotalQuantity();
		}
		return result;
	}

	/**
	 * Empty hook for subclasses. It receives the same total that decides the visibility of the
	 * pager and the empty hint.
	 */
	protected void onGiftCountChanged(int currCount)
	{
	}

	private class PackageGridAdapter extends SimpleGridView.GridAdapter
	{
		public PackageGridAdapter(Activity _activity, int _listViewResId, int _listItemResId, int _listItemNameViewId)
		{
			super(_activity, _listViewResId, _listItemResId, _listItemNameViewId);
		}

		public int getTotalQuantity()
		{
			int result = 0;
			// Null list data and null items add 0. Every other item's related object must be a
			// GiftInPackage, or the cast throws.
			if (this.listData != null)
			{
				for (SimpleGridView.ListItem item : this.listData)
				{
					if (item != null)
					{
						GiftInPackage gip = (GiftInPackage)item.getRelatedObject();
						result += gip.getQuantity();
					}
				}
			}
			return result;
		}

		/**
		 * 父类不能优化，只能在子类（每个业务自行）实现表格单元的UI显示工作
		 */
		@Override
		public View getView(int position, View view, ViewGroup parent)
		{
			// A recycled cell is reused when one is given. Name, image, price and quantity are all
			// rewritten, so a reused cell shows only this item's gift.
			boolean lowMemoryMode = (view == null);

			GiftInPackage gip = (GiftInPackage)listData.get(position).getRelatedObject();
			if (lowMemoryMode)
			{
				// -----------------------------------------------------------------------------------分支1：
				// 新建表格行UI界面视图，并返回之，以备复用

				view = layoutInflater.inflate(this.itemResId, null);
			}
			// -----------------------------------------------------------------------------------分支2：
			// 每次都需要刷新的UIcontrol

			// 获得界面上控件显示实例
			TextView nameView = (TextView) view.findViewById(this.nameViewId);
			ImageView imgView = (ImageView) view.findViewById(this.imageViewId);
			TextView priceView = (TextView) view.findViewById(R.id.chatting_gift_package_gridview_item_priceView);
			TextView countView = (TextView) view.findViewById(R.id.chatting_gift_package_gridview_item_countView);
			// 根据本行item对应的数据（数据来自适配器）填充UI界面上的控件显示
			nameView.setText(gip.getGift_name());

			GiftsMeta.showGiftDrawable(context, imgView, gip.getRes_drawable_id());

			priceView.setText(String.valueOf(gip.getPrice()));
			countView.setText(String.valueOf(gip.getQuantity()));

			return view;
		}
	}

	/**
	 * Same indicator rule as in GiftViewPager: the count comes from StringUtils.getPageCount with
	 * the page size used for getViews.
	 */
	protected ArrayList<PagerIndicator> getPagerIndicators(Activity _activity, int listItemSize, int maxItemCountPerPage)
	{
		ArrayList<PagerIndicator> indicators = new ArrayList<PagerIndicator>();
		// 分页指示器总个数计算
		int pagerIndicatorCount = StringUtils.getPageCount(listItemSize, maxItemCountPerPage);

		// 分页指示器初始化
		for (int i = 0; i < pagerIndicatorCount; i++)
		{
			indicators.add(new DefaultPaggerIndicatorImageView(_activity){
				@Override
				public void setIndicatorSelected(boolean isItemSeleted)
				{
					// 只需要告诉程序，当前这一页是否被选中
					if (isItemSeleted)
						setImageResource(R.drawable.chatting_morefunc_pager_indicator_selected_icon);
					else
						setImageResource(R.drawable.chatting_morefunc_pager_indicator_unselected_icon);
				}
			});
		}
		return indicators;
	}

	/**
	 * Same chunking as GiftViewPager.getViews: the last partial page is added when the final index
	 * is reached, and an empty list yields no pages.
	 */
	protected ArrayList<View> getViews(Activity _activity, ArrayList<SimpleGridView.ListItem> listItemObjs, int maxItemCountPerPage)
	{
		ArrayList<View> views = new ArrayList<View>();
		ArrayList<SimpleGridView.ListItem> theData = null;
		// 将一个很大的图标数据集，按maxItemCountPerPage分成若干份，每份是一个子集合
		for (int i = 0; i < listItemObjs.size(); i++)
		{
			if ((i % maxItemCountPerPage) == 0)
			{
				// 将该单元数据集封装到表格控件实例中
				if (theData != null)
					views.add(createGridViewObj(_activity, theData));
				theData = new ArrayList<SimpleGridView.ListItem>();
			}
			theData.add(listItemObjs.get(i));
			// 最后一页特殊处理
			if (i == listItemObjs.size() - 1)
			{
				views.add(createGridViewObj(_activity, theData));
			}
		}
		return views;
	}

	/**
	 * Expects data to be an Object[] whose element 1 is the GiftInPackageMeta to show; element 0
	 * is cast to String. Any other shape throws ClassCastException or
	 * ArrayIndexOutOfBoundsException. The pager is rebuilt in full, which also refreshes the count
	 * and the empty hint.
	 */
	private Observer giftObserver = new Observer()
	{
		@Override
		public void update(Observable o, Object data)
		{
			// 解析observer回调传过来的参数
			Object[] datas = (Object[])data;
			String giftIdent = (String)datas[0];
			GiftInPackageMeta giftMeta = (GiftInPackageMeta)datas[1];

			// 刷新显示
			showPackageGifts(activity, giftMeta);
		}
	};

	/**
	 * Returns the same observer instance on every call, so registering and unregistering it
	 * elsewhere refer to one object.
	 */
	public Observer getReceivedGiftObserverForGiftToolsUI()
	{
		return giftObserver;
	}
}
