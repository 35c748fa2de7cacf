/*
 * Handles the order-submit button of OrderComfirmActivity. onClick builds a join point from the
 * static part prepared in the class initializer and passes it to throttleClick. throttleClick
 * ignores clicks within ClickFilterHook's interval of the last accepted click and otherwise runs
 * submitOrder, turning any Throwable into a "下单失败" toast. submitOrder checks mall availability,
 * non-empty goods, a complete consignee and valid transfer info in that order. The first failing
 * check stops submission; only when all pass does SubmitOrderTask start.
 */
package com.renvovan.mall.logic.shop;

import android.view.View;
import android.widget.Toast;

import com.selsatec.android.widget.WidgetUtils;
import com.renvovan.mall.MallConfig;
import com.renvovan.rainbowchat.ClickFilterHook;
import com.renvovan.rainbowchat.R;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

class SubmitClickListener implements View.OnClickListener
{
	/**
	 * Set once by the static initializer; onClick needs it to build the join point.
	 */
	private static JoinPoint.StaticPart onClickStaticPart = null;
	final OrderComfirmActivity activity;
	
	static
	{
		initJoinPoints();
	}
	
	SubmitClickListener(OrderComfirmActivity activity)
	{
		this.activity = activity;
	}

	private static void initJoinPoints()
	{
		Factory factory = new Factory("OrderComfirmActivity.java", SubmitClickListener.class);
		onClickStaticPart = factory.makeSJP("method-execution"
				, factory.makeMethodSig("1", "onClick", "com.renvovan.mall.logic.shop.OrderComfirmActivity$3", "android.view.View", "v", "", "void")
				, 146);
	}

	private static final void submitOrder(SubmitClickListener obj
			, View v
			, JoinPoint joinPoint)
	{
		// 当前用户不允许使用商城功能时，交由其自行处理
		if(!MallConfig.getInstance(obj.activity).getConfig().isMallAvailable())
		{
			// The configured handler receives the activity and decides what to show.
			MallConfig.getInstance(obj.activity).getConfig().onMallUnavailable(obj.activity);
			return;
		}
		
		// 商品列表一定不允许是空（即至少有1个商品要购买才能下单）
		if(!obj.activity.goodListHolder.hasGoods())
		{
			WidgetUtils.s(obj.activity, R.string.common_mall_shop_order_confirm_good_list_validate, WidgetUtils.ToastType.INFO);
			return;
		}
		// 收货地址为必选项目
		if(!obj.activity.consigneeHolder.isConsigneeComplete())
		{
			// 触发“收货信息”按钮的点击
			obj.activity.consigneeHolder.getConsigneeButton().performClick();
			return;
		}
		// 运输方式必须有效
		if(!obj.activity.fareHolder.isTransferInfoValid())
		{
			WidgetUtils.s(obj.activity, R.string.common_mall_shop_order_confirm_transfer_fare_validate, WidgetUtils.ToastType.INFO);
			return;
		}
		
		// ok，以上数据都填写无误后才算真正的提做下单
		obj.activity.new SubmitOrderTask().execute(new String[0]);
	}
	
	// 防止重复点击：距上次点击的间隔不足时忽略本次点击
	private static final void throttleClick(SubmitClickListener obj
			, View v
			, JoinPoint joinPoint
			, ClickFilterHook hook
			, ProceedingJoinPoint thisJoinPoint)
	{
		long now = System.currentTimeMillis();
		// This uses the same static clock as CommentClickListener. The click is recorded before
		// the checks, so a rejected submit still blocks a retry within the interval.
		if(now-ClickFilterHook.getLastClickTime() >= ClickFilterHook.getClickIntervalMs())
		{		
			ClickFilterHook.setLastClickTime(now);
			
			// Any Throwable from submitOrder is caught and reported to the user with a toast.
			try
			{
				submitOrder(obj, v, thisJoinPoint);
			}
			catch(Throwable e)
			{
				Toast.makeText(obj.activity, "下单失败：" + e, Toast.LENGTH_LONG).show();
			}	
		}
	}

	@Override
	public void onClick(View v)
	{
		JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, v);
		// The same join point is passed both as a JoinPoint and, cast, as the ProceedingJoinPoint
		// that is forwarded to submitOrder.
		throttleClick(this, v, joinPoint, ClickFilterHook.getInstance(), (ProceedingJoinPoint)joinPoint);
	}
}
