/*
 * Keeps the user's backpack of gifts in memory, keyed by gift identifier. loadDatas clears the
 * map, fetches the current user's gift list from the server, turns each JSON row into a
 * GiftInPackage, and marks the data loaded only when the rows parse. receivedNewGift then adds one
 * to an entry's count whenever a gift arrives. The map and the loaded flag are shared state that
 * clearAll resets together.
 */
package com.renvovan.rainbowchat.logic.chat_friend.gift.meta;

import android.content.Context;
import android.util.Log;

import com.selsatec.epc.common.util.CommonUtils;
import com.selsatec.epc.common.util.DataMap;
import com.selsatec.framework.dto.DataFromServer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.network.http.ContactListParser;

import java.util.Vector;

/**
 * GiftInPackage对象的管理者，负责从服务端加载到内存、保持等。
 *
 */
public class GiftInPackageMeta
{
	private final static String TAG = GiftInPackageMeta.class.getSimpleName();

	/**
	 * 数据存储载体（key=gift_ident，value=GiftInPackage）.
	 */
	private DataMap<String, GiftInPackage> giftsInPackageData = new DataMap<>();
	private boolean hasLoaded = false;
	
	/**
	 * Returns this so a reset can be chained with other calls.
	 */
	public GiftInPackageMeta clearAll() {
		giftsInPackageData.clear();
		this.hasLoaded = false;
		return this;
	}
	
	public GiftInPackage getGiftInPackage(String gift_ident)
	{
		// A null identifier gives null without a lookup.
		if(gift_ident != null) return giftsInPackageData.get(gift_ident);
		return null;
	}
	
	/**
	 * Returns the live map itself, so changes made through it are seen by later lookups here.
	 */
	public DataMap<String, GiftInPackage> getGiftsInPackageData() {
		return giftsInPackageData;
	}

	public boolean isHasLoaded() {
		return hasLoaded;
	}

	public GiftInPackageMeta loadDatas(Context context) {
		// 先清空数据
		clearAll();
		// Because clearAll has already run, a failed query leaves an empty map with hasLoaded
		// false.
		DataFromServer result = queryGiftsInPackageData(context);
		if (result.isSuccess())
		{
			// 把服务端返回的json字符串解析成原始类型对象
			String datas = (String)result.getReturnValue();
			Gson gson = new Gson();
			// Each row must be a JSON array whose first five values are strings or null, in this
			// order: identifier, name, price, drawable name, quantity. A shorter row or a
			// non-string value makes the get or cast below throw.
			Vector<Vector> rows = gson.fromJson(datas, new TypeToken<Vector<Vector>>(){}.getType());

			// 把原始对象转换成GiftInPackage对象
			if(rows != null)
			{
				for (Vector r: rows)
				{
					// 解析出背包中礼物数据中的每个字段
					String gift_ident = (String) r.get(0);
					String gift_name = (String) r.get(1);
					String price = (String) r.get(2);
					String res_drawable_id = (String) r.get(3);
					String quantity = (String) r.get(4);

					// 根据解析后的字段值建立对象
					GiftInPackage gip = new GiftInPackage();
					gip.setGift_ident(gift_ident);
					gip.setGift_name(gift_name);
					gip.setPrice(price);
					gip.setRes_drawable_id(res_drawable_id);
					// The entry is stored only if its identifier is non-null, and a later row with
					// the same identifier replaces an earlier one.
					gip.setQuantity(CommonUtils.getIntValue(quantity));

					// 存入内存
					if(gift_ident != null)
						giftsInPackageData.put(gift_ident, gip);
				}

				// 标识已成功加载
				hasLoaded = true;
			}
		}
		else
		{
			Log.w(TAG, "礼物数据从服务端载入失败："+ result.getReturnValue());
		}

		return this;
	}

	// 收到新礼物时
	public void receivedNewGift(Gift theG)
	{
		// Null gifts and gifts without an identifier are ignored.
		if(theG != null && theG.getGift_ident() != null)
		{
			GiftInPackage gip = getGiftInPackage(theG.getGift_ident());

			// 背包里原来不存在就直接放入
			if(gip == null)
			{
				// A fresh clone starts at quantity 0, so the first received gift is stored with
				// quantity 1. Later arrivals with the same identifier take the else branch, where
				// for example 1 becomes 2.
				gip = GiftInPackage.cloneFromGift(theG);
				gip.setQuantity(gip.getQuantity()+1);

				// 存入"礼物在背包中"的数据集里
				giftsInPackageData.put(theG.getGift_ident(), gip);
			}
			// 背包里原来已存在则直接增加其数量
			else
			{
				gip.setQuantity(gip.getQuantity()+1);
			}
		}
	}

	/**
	 * Without local user info no request is made, and a failed result is returned for loadDatas to
	 * log.
	 */
	private static DataFromServer queryGiftsInPackageData(Context context)
	{
		// 获取自身信息（主要是拿到自已在系统上的uid）
		MyApplication app = MyApplication.getInstance(context);
		RosterElementEntity re = app.getIMClientManager().getLocalUserInfo();
		if(re != null)
		{
			return ContactListParser.queryMyGifts(re.getUser_uid());
		}
		else
		{
			return new DataFromServer().setSuccess(false);
		}
	}
}
