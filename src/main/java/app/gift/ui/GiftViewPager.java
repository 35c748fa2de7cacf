/*
 * Shared base for the gift pagers: it turns a GiftsMeta into one grid item per gift, splits the
 * items into pages of eight and builds one indicator per page. Both lists are then handed to the
 * SimpleViewPager superclass through putDatas. Subclasses choose each page's grid through
 * createGridViewObj and the tap behaviour through onGiftSelected. onGiftChosen is an empty hook
 * they may override to react after a gift action completes.
 */
package app.gift.ui;

import android.app.Activity;
import android.view.View;

import com.selsatec.android.widget.SimpleViewPager;
import com.selsatec.android.widget.SimpleGridView;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_friend.gift.model.Gift;
import com.renvovan.rainbowchat.logic.chat_friend.gift.model.GiftsMeta;

import com.selsatec.epc.common.util.DataMap;
import text.StringUtils;

import java.util.ArrayList;

public abstract class GiftViewPager extends SimpleViewPager
{
	/**
	 * Target user of the gift actions; subclasses and their dialog listeners read it when sending.
	 */
	protected String userUid = null;
	/**
	 * Kept here so that subclasses and helper listeners can show dialogs and start activities with
	 * it.
	 */
	protected Activity activity = null;

	public GiftViewPager(Activity _activity, String userUid, int simpleViewPagerId, int layoutBottomId, int viewPagerId)
	{	
		super(_activity, simpleViewPagerId, layoutBottomId, viewPagerId);
		//保存引用
		this.activity = _activity;
		this.userUid = userUid;
	}
	
	protected abstract void onGiftSelected(final Gift gift) ;

	/**
	 * 创建action item.
	 */
	protected SimpleGridView.ItemAction createActionItem(Activity _activity, Object relatedObject)
	{
		return new SimpleGridView.ItemAction(relatedObject)
		{
			@Override
			public void actionPerformed(Object relatedObject)
			{
				// Items whose related object is not a Gift are ignored, so onGiftSelected only
				// ever receives a Gift.
				if (relatedObject != null && relatedObject instanceof Gift)
				{
					Gift gift = (Gift) relatedObject;
					onGiftSelected(gift);
				}
			}		
		};
	}
	
	protected void onGiftChosen(Gift choosed)
	{
	}
	
	protected ArrayList<SimpleGridView.ListItem> buildGiftItems(Activity _activity, GiftsMeta giftMeta)
	{
		ArrayList<SimpleGridView.ListItem> listItemObjs = new ArrayList<SimpleGridView.ListItem>();
		
		DataMap<String, Gift> dic = giftMeta.getGiftsData();
		
		// Items follow the iteration order of the DataMap's keys, which therefore decides the
		// order of gifts across pages. The description argument is null, so a cell shows only the
		// name.
		for(String gift_ident : dic.keys())
		{
			Gift gift = dic.get(gift_ident);
					
			SimpleGridView.ListItem listItem = new SimpleGridView.ListItem(this.createActionItem(_activity
					, gift)
				, gift.getGift_name()	//要显示在表格中的《名称》文字内容
				, null		//暂不需要显示《说明》信息，故本参数填null即可
			);
			listItemObjs.add(listItem);
		}
		
		return listItemObjs;
	}
	
	protected abstract SimpleGridView createGridViewObj(Activity _activity, ArrayList<SimpleGridView.ListItem> listItemObjs);


	/**
	 * 显示礼物列表
	 * @param _activity
	 * @param giftMeta
	 */
	public void loadGifts(Activity _activity, GiftsMeta giftMeta)
	{		
		//准备数据项对象
		ArrayList<SimpleGridView.ListItem> listItemObjs = buildGiftItems(_activity,giftMeta);
		//生成可用于界面显示的view们
		ArrayList<View> pageViews = getViews(_activity, listItemObjs, 8);
		//生成分页指示器
		ArrayList<SimpleViewPager.PagerIndicator> pagerInicators = getPagerIndicators(_activity, listItemObjs.size(), 8);
		//load to UI controller
		this.putDatas(pageViews, pagerInicators);
	} 

	/**
	 * The indicator count comes from StringUtils.getPageCount with the same item count and page
	 * size as getViews, so there is one indicator per page. Each indicator switches between the
	 * selected and the unselected icon when told its page's state.
	 */
	protected ArrayList<SimpleViewPager.PagerIndicator> getPagerIndicators(Activity _activity, int listItemSize, int maxItemCountPerPage)
	{
		ArrayList<SimpleViewPager.PagerIndicator> indicators = new ArrayList<SimpleViewPager.PagerIndicator>();
		//分页指示器总个数计算
		int pagerIndicatorCount = StringUtils.getPageCount(listItemSize, maxItemCountPerPage);
		
		//分页指示器初始化
		for(int i = 0 ; i < pagerIndicatorCount; i++)
		{
			indicators.add(new SimpleViewPager.DefaultPaggerIndicatorImageView(_activity){
				@Override
				public void setIndicatorSelected(boolean selected)
				{
					//只需要告诉程序，当前这一页是否被选中
					if(selected)
						setImageResource(R.drawable.chatting_morefunc_pager_indicator_selected_icon);	
					else
						setImageResource(R.drawable.chatting_morefunc_pager_indicator_unselected_icon);
				} 			
			});
		}
		return indicators;
	}
		
	/**
	 * Splits the items into consecutive pages of at most maxItemCountPerPage. For 10 items and a
	 * page size of 8: at i=0 a new list starts and items 0–7 fill it; at i=8 that list becomes the
	 * first page and a new one starts; at i=9, the last index, the second page of 2 items is
	 * added. An empty list yields no pages, and a page size of 0 throws ArithmeticException at the
	 * modulo.
	 */
	protected ArrayList<View> getViews(Activity _activity, ArrayList<SimpleGridView.ListItem> listItemObjs, int maxItemCountPerPage)
	{
		ArrayList<View> views = new ArrayList<View>();
        ArrayList<SimpleGridView.ListItem> theData = null;  
        //将一个很大的图标数据集，按maxItemCountPerPage分成若干份，每份是一个子集合
        for (int i = 0; i < listItemObjs.size(); i++)  
        {  
            if ((i % maxItemCountPerPage) == 0)  
            {   
            	//将该单元数据集封装到表格控件实例中
            	if(theData != null)
            		views.add(createGridViewObj(_activity, theData));
            	theData = new ArrayList<SimpleGridView.ListItem>();  
            }
            theData.add(listItemObjs.get(i));  
            //最后一页特殊处理
            if (i == listItemObjs.size()-1)    
            {
            	// The final, possibly partial, page is added here because no later index reaches
            	// the modulo check that would flush it.
            	views.add(createGridViewObj(_activity, theData));            	
            }
        }
		return views;
	}
}
