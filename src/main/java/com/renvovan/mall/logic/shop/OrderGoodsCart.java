/*
 * Holds the shopping cart as a list of SODetail rows, one per device id and color id pair. A
 * repeat add merges into the existing row's quantity; a new pair creates a row priced from the
 * device's sale price. The totals sum string fields of the rows. getGoodsList returns the list
 * itself, so callers that edit it change the cart.
 */
package com.renvovan.mall.logic.shop;

import android.app.Activity;

import com.renvovan.mall.MallConfig;
import com.renvovan.mall.shop.dto.Device;
import com.renvovan.mall.shop.dto.SODetail;

import java.util.ArrayList;

import text.StringUtils;

/**
 * 购物车。
 */
public class OrderGoodsCart
{
	private ArrayList<SODetail> goodsList = new ArrayList<SODetail>();

	/**
	 * 添加或更新购物车中的商品信息。
	 */
	public int addOrUpdateGoods(Activity activity, String deviceId, String colorId, String colorDesc, int count)
	{
		// 看看是否购物车存在本商品的同款颜色商品
		SODetail gpd = findDetail(deviceId, colorId);
		// 如果购物车之前未添加过，则新建一条信息
		if (gpd != null)
		{
			// Example: an existing "2" plus count 3 stores and returns 5; a non-numeric stored
			// quantity makes parseInt throw NumberFormatException.
			count += Integer.parseInt(gpd.getPurchase_quantity());
			gpd.setPurchase_quantity(String.valueOf(count));
		}
		else
		{
			// 得到本设备的实体完整信息
			Device d = MallConfig.getInstance(activity).getConfig().getShopData()
					.findDevice(deviceId);

			// 创建订单明细对象
			gpd = new SODetail();
			gpd.setDevice_id(deviceId);
			gpd.setColor_id(colorId);
			gpd.setColor_desc(colorDesc);
			gpd.setPurchase_quantity(String.valueOf(count));
			// The price is copied when the row is created; later adds of the same pair keep it.
			gpd.setPurchase_price(d.getSale_price());

			// 记入购物车中
			this.goodsList.add(gpd);
		}

		// The row's resulting quantity, not just the amount added.
		return count;
	}

	public void clear()
	{
		this.goodsList.clear();
	}

	public SODetail findDetail(String deviceId, String colorId)
	{
		for (SODetail gpd : this.goodsList)
		{
			// 相同设备ID+相同的颜色=同款商品
			if (gpd.getDevice_id().equals(deviceId) && gpd.getColor_id().equals(colorId))
			{
				return gpd;
			}
		}

		return null;
	}

	public double getTotalAmount()
	{
		double totalAmount = 0.0D;

		for (SODetail gpd : this.goodsList)
		{
			// Sums each row's purchase_amount field; price times quantity is not computed here.
			totalAmount += StringUtils.toDouble(gpd.getPurchase_amount());
		}

		return totalAmount;
	}

	public int getTotalQuantity()
	{
		int totalQuantity = 0;

		for (SODetail gpd : this.goodsList)
		{
			totalQuantity += StringUtils.toInt(gpd.getPurchase_quantity());
		}

		return totalQuantity;
	}

	public ArrayList<SODetail> getGoodsList()
	{
		return this.goodsList;
	}
}
