/*
 * Holds the catalogue of gifts offered by the server as a map from gift ident to Gift, and
 * resolves a gift's drawable resource for display. loadDatas clears the map and flag, fetches the
 * list and fills one Gift per parsed row. hasLoaded turns true only when the response parsed to a
 * list. The static drawable helpers look resources up by the ident itself, so each ident must
 * match a drawable name in the app package.
 */
package com.renvovan.rainbowchat.logic.chat_friend.gift.model;

import android.content.Context;
import android.widget.ImageView;

import com.selsatec.android.ResourceIdFinder;
import com.selsatec.framework.dto.DataFromServer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.network.http.RainbowHttpApi;

import app.gift.ui.SendGiftViewPager;
import app.util.AppLog;

import java.util.Vector;

import com.selsatec.epc.common.util.DataMap;

/**
 * 礼品元数据信息类。<br>
 */
public class GiftsMeta
{
	/** 本类的LOG TAB标识 */
	private static final String TAG = GiftsMeta.class.getSimpleName();

	/** 系统支持的礼品清单数据 */
	private DataMap<String, Gift> giftsData;
	/** 标识数据是否已经被加载（从远程服务端）的标识位 */
	private boolean hasLoaded;

	public GiftsMeta()
	{
		giftsData = new DataMap<String, Gift>();
		hasLoaded = false;
	}

	/////////////////////////////////////////////////////////////////////////////////////
	// 静态方法定义
	/////////////////////////////////////////////////////////////////////////////////////

	/**
	 * 向服务端请求礼品列表数据。
	 */
	private static DataFromServer queryGiftsData()
	{
		// 请求从服务端获取礼品清单并返回
		return RainbowHttpApi.queryGiftList();
	}

	/**
	 * Looks the ident up as a resource name in the package of the generated R class; any exception
	 * from the lookup yields -1.
	 */
	public static int getGiftDrawableId(String gift_ident)
	{
		try
		{
			ResourceIdFinder resourceIdLookup = new ResourceIdFinder();
			//设置查找的包名
			resourceIdLookup.setPackageName(R.class.getPackage().getName());
			//设置资源名（不带后缀）即可拿到具体的资源id
			int id = resourceIdLookup.getResourceId(gift_ident);

			return id;
		}
		catch (Exception e)
		{
		}

		return -1;
	}

	public static void showGiftDrawable(Context ctx, ImageView iv, String gift_ident)
	{
		// 取得指定资源id的对应的图片
		try
		{
			// An id of -1 makes getDrawable throw Resources.NotFoundException, which the generic
			// catch below logs, leaving the image unchanged.
			iv.setImageDrawable(ctx.getResources().getDrawable(getGiftDrawableId(gift_ident)));
		}
		catch (OutOfMemoryError oom)
		{
			// Running out of memory while decoding falls back to the bundled default gift picture.
			iv.setImageDrawable(ctx.getResources().getDrawable(R.drawable.gifts_1_default));
		}
		catch (Exception e)
		{
			AppLog.logError(SendGiftViewPager.class.getSimpleName(), e.getMessage());
		}
	}

	/////////////////////////////////////////////////////////////////////////////////////
	// 实例方法定义
	/////////////////////////////////////////////////////////////////////////////////////

	/**
	 * 清空本类所持的礼品数据清单。
	 */
	public void clearAll()
	{
		giftsData.clear();
		hasLoaded = false;
	}

	/**
	 * 根据礼品id（IDENT）获取礼品.
	 *
	 * @param gift_ident
	 * @return 礼品id对应的礼品，如果不存在则返回NULL.
	 */
	public Gift getGift(String gift_ident)
	{
		if(gift_ident != null)
			return giftsData.get(gift_ident);
		return null;
	}

	/**
	 * 本类所持的礼品数据清单。
	 *
	 * @return key为礼品标识码（IDENT：这里一定要注意是礼品标识码而非礼品的数据库自增id）
	 * 		，value为{@link Gift}类型的对象实例。
	 */
	public DataMap<String, Gift> getGiftsData()
	{
		return giftsData;
	}

	public boolean isHasLoaded()
	{
		return hasLoaded;
	}

	public GiftsMeta loadDatas()
	{
		clearAll();

		// 请求从服务端获取礼品清单
		DataFromServer dfs = queryGiftsData();
		if(dfs.isSuccess())
		{
			Gson gson = new Gson();
			// Rows are positional: ident, name, price, drawable name, dialogue text, each cast to
			// String; a row whose ident is null is skipped, and a repeated ident keeps the last
			// row.
			Vector<Vector> jsonVectors = gson.fromJson((String)dfs.getReturnValue(), new TypeToken<Vector<Vector>>() {}.getType());
			if(jsonVectors != null)
			{
				for(Vector v : jsonVectors)
				{
					String gift_ident = (String)v.get(0);
					String gift_name = (String)v.get(1);
					String price = (String)v.get(2);
					String res_drawable_id = (String)v.get(3);
					String res_dialogue = (String)v.get(4);

					Gift g = new Gift();
					g.setGift_ident(gift_ident);
					g.setGift_name(gift_name);
					g.setPrice(price);
					g.setRes_drawable_id(res_drawable_id);
					g.setRes_dialogue(res_dialogue);

					if(gift_ident != null)
						giftsData.put(gift_ident, g);
				}

				// Set even for an empty list, so hasLoaded means a successful parse, not that any
				// gift exists.
				hasLoaded = true;
			}
		}
		else
			AppLog.logError(TAG, "礼品数据从服务端载入失败："+dfs.getReturnValue());

		return this;
	}
}
