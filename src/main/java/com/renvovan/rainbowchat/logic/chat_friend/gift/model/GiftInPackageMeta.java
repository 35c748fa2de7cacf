/*
 * Keeps the local user's received gifts in memory, keyed by gift ident, each with a GiftInPackage
 * that carries name, price, drawable and quantity. loadDatas replaces the whole map with the
 * server's list for the current user's uid. receivedNewGift then adjusts counts locally without
 * contacting the server. hasLoaded tells callers whether the last load produced a parsed list, and
 * clearAll resets both map and flag.
 */
package com.renvovan.rainbowchat.logic.chat_friend.gift.model;

import app.AppContext;

import android.content.Context;

import com.selsatec.framework.dto.DataFromServer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.network.http.RainbowHttpApi;

import app.util.AppLog;

import java.util.Vector;

import com.selsatec.epc.common.util.DataMap;
import text.StringUtils;

/**
 * 用户背包中的礼品清单的元数据信息类。<br>
 *
 */
public class GiftInPackageMeta
{
	private static final String TAG = GiftInPackageMeta.class
			.getSimpleName();
	private DataMap<String, GiftInPackage> giftsInPackageData;
	private boolean hasLoaded;

	public GiftInPackageMeta()
	{
		this.giftsInPackageData = new DataMap();
		this.hasLoaded = false;
	}

	private static DataFromServer queryGiftsInPackageData(Context context) {
		RosterElementEntity rosterElementEntity = AppContext.getInstance()
				.getLocalUserInfo();
		if (rosterElementEntity == null) {
			// With no local user no request is made; the failure result makes loadDatas log an
			// error and leave the map empty.
			return new DataFromServer().setSuccess(false);
		}

		// 请求从服务端获取当前用户背包中的礼品清单并返回
		return RainbowHttpApi.queryGiftReceived(rosterElementEntity.getUser_uid());
	}

	public GiftInPackageMeta clearAll()
	{
		this.giftsInPackageData.clear();
		this.hasLoaded = false;
		return this;
	}

	public GiftInPackage getGiftInPackage(String giftIdent)
	{
		if (giftIdent != null) {
			return this.giftsInPackageData.get(giftIdent);
		}
		return null;
	}

	public DataMap<String, GiftInPackage> getGiftsInPackageData() {
		return this.giftsInPackageData;
	}

	public boolean isHasLoaded() {
		return this.hasLoaded;
	}

	public GiftInPackageMeta loadDatas(Context context) {
		// Clearing first means a failed or unparsable response leaves an empty map with hasLoaded
		// false rather than stale data.
		clearAll();
		DataFromServer dataFromServer = queryGiftsInPackageData(context);
		if (dataFromServer.isSuccess()) {
			Gson gson = new Gson();
			Vector<Vector> vectors = gson.fromJson((String)dataFromServer.getReturnValue(), new TypeToken<Vector<Vector>>(){}.getType());
			if (vectors != null) {
				for (Vector vector : vectors)
				{
					// Each row is read by position as strings: ident, name, price, drawable name,
					// quantity; so ["g1","a","10","d","3"] becomes entry g1 with quantity 3.
					String gift_ident = (String)vector.get(0);
					String gift_name = (String)vector.get(1);
					String price = (String)vector.get(2);
					String res_drawable_id = (String)vector.get(3);
					String quantity = (String)vector.get(4);

					GiftInPackage giftInPackage = new GiftInPackage();
					giftInPackage.setGift_ident(gift_ident);
					giftInPackage.setGift_name(gift_name);
					giftInPackage.setPrice(price);
					giftInPackage.setRes_drawable_id(res_drawable_id);
					giftInPackage.setQuantity(StringUtils.parseInt(quantity));
					// Rows without an ident are dropped, and a repeated ident keeps only the last
					// row.
					if (gift_ident != null) {
						this.giftsInPackageData.put(gift_ident, giftInPackage);
					}
				}

				this.hasLoaded = true;
			}
		} else {
			AppLog.logError(TAG, "礼品数据从服务端载入失败：" + dataFromServer.getReturnValue());
		}

		return this;
	}

	public void receivedNewGift(Gift gift)
	{
		if ((gift != null) && (gift.getGift_ident() != null)) {
			GiftInPackage giftInPackage = getGiftInPackage(gift.getGift_ident());
			if (giftInPackage == null) {
				// A gift not yet in the package starts at quantity 1, while a known one is
				// incremented in place on the stored object, so no second put is needed.
				GiftInPackage giftInPackage2 = GiftInPackage.cloneFromGift(gift);
				giftInPackage2.setQuantity(1);
				this.giftsInPackageData.put(gift.getGift_ident(), giftInPackage2);
			} else {
				giftInPackage.setQuantity(giftInPackage.getQuantity() + 1);
			}
		}
	}
}
