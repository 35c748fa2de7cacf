/*
 * Builds the Intents that move between the mall screens and reads their payloads back, so sender
 * and receiver share one set of extra keys. Objects go in with putExtra and come back through
 * getSerializableExtra plus a cast. The cart and order confirmation builders carry no extras and
 * only pick the target screen.
 */
package mallutil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.renvovan.mall.logic.shop.GoodDetailActivity;
import com.renvovan.mall.logic.shop.OrderComfirmActivity;
import com.renvovan.mall.logic.shop.OrderConfirmShippingAddressActivity;
import com.renvovan.mall.logic.shop.ShopCarActivity;
import com.renvovan.mall.shop.dto.Device;
import com.renvovan.mall.shop.dto.SOConsigneeInfo;
import com.renvovan.mall.shop.dto.SODetail;

import java.util.ArrayList;

/**
 * 商城各界面之间跳转用的Intent的构造与解析（数据通过Intent的extra传递）.
 */
public class IntentExtras
{
	/** 商品详情界面：被查看的商品 */
	public final static String EXTRA_DEVICE = "__device$dto__";
	/** 收货信息编辑界面：已有的收货信息（与返回结果用的是同一个key） */
	public final static String EXTRA_CONSIGNEE = "__consignee$info$dto__";
	/** 商品评论界面：被评论的订单明细 */
	public final static String EXTRA_SO_DETAIL = "__so$detail$dto__";
	/** POST网页界面：网址 */
	public final static String EXTRA_POST_URL = "__post$url__";
	/** POST网页界面：POST参数 */
	public final static String EXTRA_POST_DATA = "__post$data__";

	/** 打开商品详情界面. */
	public static Intent buildDeviceDetailIntent(Activity activity, Device device)
	{
		Intent intent = new Intent(activity, GoodDetailActivity.class);
		intent.putExtra(EXTRA_DEVICE, device);
		return intent;
	}

	/** 商品详情界面取出被查看的商品. */
	public static Device getDeviceFromIntent(Intent intent)
	{
		// Returns null when the extra is absent; a value of another type under this key fails the
		// cast.
		return (Device) intent.getSerializableExtra(EXTRA_DEVICE);
	}

	/** 打开购物车界面. */
	public static Intent buildShopCartIntent(Context context)
	{
		return new Intent(context, ShopCarActivity.class);
	}

	/** “立即购买”：打开订单确认界面（商品已加入购物车）. */
	public static Intent buildOrderConfirmIntent(Context context)
	{
		// Opens the same confirmation screen as createSettlementIntent, and neither adds any
		// extra.
		return new Intent(context, OrderComfirmActivity.class);
	}

	/** 购物车“结算”：打开订单确认界面. */
	public static Intent createSettlementIntent(Context context)
	{
		return new Intent(context, OrderComfirmActivity.class);
	}

	/** 打开收货信息编辑界面，结果以EXTRA_CONSIGNEE带回. */
	public static Intent createEditConsigneeIntent(Activity activity, SOConsigneeInfo consignee)
	{
		Intent intent = new Intent(activity, OrderConfirmShippingAddressActivity.class);
		// The editing screen reads this back through IntentFactory.getConsigneeInfo, which uses
		// the same key.
		intent.putExtra(EXTRA_CONSIGNEE, consignee);
		return intent;
	}

	/** 商品评论界面取出被评论的订单明细. */
	public static SODetail getSODetail(Intent intent)
	{
		return (SODetail) intent.getSerializableExtra(EXTRA_SO_DETAIL);
	}

	/**
	 * POST网页界面取出参数.
	 *
	 * @return 第0个为网址，第1个为POST参数（没有时为空字符串）
	 */
	public static ArrayList<String> getPostParams(Intent intent)
	{
		// Position 0 is the URL, null when that extra is absent. Position 1 falls back to an empty
		// string, so the list always has exactly two entries.
		ArrayList<String> params = new ArrayList<String>();
		params.add(intent.getStringExtra(EXTRA_POST_URL));
		String postData = intent.getStringExtra(EXTRA_POST_DATA);
		params.add(postData == null ? "" : postData);
		return params;
	}
}
