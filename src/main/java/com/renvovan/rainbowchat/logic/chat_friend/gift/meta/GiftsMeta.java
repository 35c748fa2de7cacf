/*
 * Caches the catalogue of all gifts in memory, keyed by gift identifier, and maps a gift's
 * drawable name to an image. loadDatas clears the map, queries every gift from the server, builds
 * one Gift per JSON row, and sets the loaded flag only after the rows parse. The static helpers
 * look up a drawable name as a resource id in the app package and put that image into an
 * ImageView, with fallbacks when this fails.
 */
package com.renvovan.rainbowchat.logic.chat_friend.gift.meta;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import com.selsatec.android.ResourceIdFinder;
import com.selsatec.epc.common.util.DataMap;
import com.selsatec.framework.dto.DataFromServer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.network.http.ContactListParser;

import java.util.Vector;

/**
 * Gift对象的管理者，负责从服务端加载到内存、保持等。
 *
 */
public class GiftsMeta
{
	private final static String TAG = GiftsMeta.class.getSimpleName();

	/**
	 * 数据存储载体（key=gift_ident，value=Gift）。
	 *
	 * value用Gift实体类而不是GiftInPackage，那是因为两者区别就在于礼物数量quantity这个字段，
	 * 本类里保存的只是原始配置信息，根本不需要用quantity字段。
	 */
	private DataMap<String, Gift> giftsData = new DataMap<>();

	private boolean hasLoaded = false;

	public GiftsMeta(){}
	
	/**
	 * Resets the map and the loaded flag together, so isHasLoaded is false until a later load
	 * succeeds.
	 */
	public void clearAll() {
		giftsData.clear();
		this.hasLoaded = false;
	}
	
	public Gift getGift(String gift_ident)
	{
		if(gift_ident != null) return giftsData.get(gift_ident);
		return null;
	}
	
	public DataMap<String, Gift> getGiftsData() {
		return giftsData;
	}
	
	public boolean isHasLoaded()
	{
		return hasLoaded;
	}
	
	public GiftsMeta loadDatas() {
		// 先清空数据
		clearAll();
		
		DataFromServer result = queryGiftsData();
		// Since clearAll ran first, a failed query leaves the catalogue empty with hasLoaded
		// false.
		if(result.isSuccess()) {
			// 把服务端返回的json字符串解析成原始类型对象
	     	String datas = (String)result.getReturnValue();
			// Rows are read as identifier, name, price, drawable name and dialogue text. Unlike
			// the backpack rows, the fifth value here is text, not a quantity, and every value
			// read must be a string or null for the casts to hold.
			Vector<Vector> rows = (new Gson()).fromJson(datas, new TypeToken<Vector<Vector>>(){}.getType());
	     
			// 把原始对象转换成Gift对象
			if(rows != null)
			{
				for (Vector r: rows)
				{
					// 解析出礼物数据中的每个字段
					String gift_ident = (String) r.get(0);
					String gift_name = (String) r.get(1);
					String price = (String) r.get(2);
					String res_drawable_id = (String) r.get(3);
					String res_dialogue = (String) r.get(4);
	
					// 根据解析后的字段值建立对象
					Gift gift = new Gift();
					// Only rows with a non-null identifier are stored, and a repeated identifier
					// overwrites the earlier Gift.
					gift.setGift_ident(gift_ident);
					gift.setGift_name(gift_name);
					gift.setPrice(price);
					gift.setRes_drawable_id(res_drawable_id);
					gift.setRes_dialogue(res_dialogue);
					
					// 存入内存
					if(gift_ident != null)
						giftsData.put(gift_ident, gift);
				}
				
				// 标识已成功加载
				hasLoaded = true;
			}
		}
		else {
			Log.w(TAG, "礼物数据从服务端载入失败："+result.getReturnValue());
		}
		
		return this;
	}
	
	/**
	 * 根据给定的图片资源名称查到其对应的图片资源id值。
	 * 
	 * @param imageStr 图片资源名称
	 * @return 资源id，找不到时返回-1
	 */
	public static int getGiftDrawableId(String imageStr)
	{
		try
		{
			// 通过反射来直接取得R类中的指定资源id
			ResourceIdFinder resID = new ResourceIdFinder();
			resID.setPackageName(R.class.getPackage().getName());
			// Any exception from the lookup falls through to the -1 return below.
			return resID.getResourceId(imageStr);
		}
		catch (Exception e)
		{
			// 找不到对应资源时返回-1
		}
		return -1;
	}
	
	/**
	 * 将礼物名称实际对应的图片在ImageView中显示出来。
	 * 
	 * @param context
	 * @param imageView
	 * @param imageStr
	 */
	public static void showGiftDrawable(Context context, ImageView imageView, String imageStr)
	{
		// If decoding the image runs out of memory, the default gift icon is shown instead.
		try
		{
			// 通过反射来直接取得R类中的指定资源id
			imageView.setImageDrawable(context.getResources().getDrawable(getGiftDrawableId(imageStr)));
		}
		catch(OutOfMemoryError o)
		{
			// 出现内存不足时，只好载入默认的礼物图标来替代指定礼物图标
			imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.gifts_1_default));
		}
		catch (Exception e)
		{
			// When no resource matched, getDrawable receives -1 and Android throws a
			// resource-not-found exception. It is only logged here, so the ImageView keeps
			// whatever it showed before.
			Log.w(GiftsMeta.class.getSimpleName(), e);
		}
	}
	
	
	private static DataFromServer queryGiftsData()
	{
		return ContactListParser.queryAllGifts();
	}
}
