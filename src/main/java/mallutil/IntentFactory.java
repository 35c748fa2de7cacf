/*
 * Builds the Intents for the order detail, item comment and payment screens, and reads the order
 * and consignee back out. It shares keys with IntentExtras: the comment screen and the consignee
 * editor read keys defined there.
 */
package mallutil;

import android.content.Context;
import android.content.Intent;

import com.renvovan.mall.CommonPaymentActivity;
import com.renvovan.mall.logic.shop.OrderConfirmCommentActivity;
import com.renvovan.mall.logic.shop.OrderConfirmDetailActivity;
import com.renvovan.mall.shop.dto.SO;
import com.renvovan.mall.shop.dto.SOConsigneeInfo;
import com.renvovan.mall.shop.dto.SODetail;

/**
 * 订单相关界面（订单详情、支付）的Intent构造与解析.
 */
public class IntentFactory
{
	/** 订单详情/支付界面：订单 */
	public final static String EXTRA_ORDER = "__so$dto__";
	/** 支付界面：支付说明 */
	public final static String EXTRA_PAY_DESC = "__pay$desc__";
	/** 支付界面：支付类型（如CommonPaymentActivity.ORDER_PAYMENT） */
	public final static String EXTRA_PAY_TYPE = "__pay$type__";

	/** 订单管理中的“评价”：打开订单详情界面，在其中逐个商品评价. */
	public static Intent createCommentIntent(Context context, SO order)
	{
		// The argument type decides the screen: an SO opens the detail screen, while the SODetail
		// overload below opens the comment screen.
		Intent intent = new Intent(context, OrderConfirmDetailActivity.class);
		intent.putExtra(EXTRA_ORDER, order);
		return intent;
	}

	/** 订单详情中的“评价”：打开该商品的评论界面. */
	public static Intent createCommentIntent(Context context, SODetail detail)
	{
		Intent intent = new Intent(context, OrderConfirmCommentActivity.class);
		// Stored under IntentExtras.EXTRA_SO_DETAIL, so IntentExtras.getSODetail on the comment
		// screen finds it.
		intent.putExtra(IntentExtras.EXTRA_SO_DETAIL, detail);
		return intent;
	}

	/** 订单详情界面取出订单. */
	public static SO getOrder(Intent intent)
	{
		return (SO) intent.getSerializableExtra(EXTRA_ORDER);
	}

	/** 收货信息编辑界面取出已有的收货信息（新填写时为null）. */
	public static SOConsigneeInfo getConsigneeInfo(Intent intent)
	{
		return (SOConsigneeInfo) intent.getSerializableExtra(IntentExtras.EXTRA_CONSIGNEE);
	}

	/**
	 * 打开支付界面.
	 *
	 * @param order 要支付的订单
	 * @param desc 支付说明，为null时用订单号
	 * @param payType 支付类型
	 */
	public static Intent createPaymentIntent(Context context, SO order, String desc, int payType)
	{
		Intent intent = new Intent(context, CommonPaymentActivity.class);
		intent.putExtra(EXTRA_ORDER, order);
		intent.putExtra(EXTRA_PAY_DESC, desc);
		// desc may be null. payType is stored as an int extra, so the receiver has to read it with
		// getIntExtra under this key.
		intent.putExtra(EXTRA_PAY_TYPE, payType);
		return intent;
	}
}
