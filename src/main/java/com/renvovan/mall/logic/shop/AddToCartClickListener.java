/*
 * Handles the add-to-cart button on the goods detail page. onClick wraps the click in an AspectJ
 * join point, and filterClick drops the click if it comes too soon after the last accepted one.
 * Otherwise handleClick adds one item of the chosen color and updates the cart badge. The
 * last-click time is static ClickFilterHook state, so every filtered button on this page shares
 * it.
 */
package com.renvovan.mall.logic.shop;

import android.view.View;

import com.selsatec.android.widget.WidgetUtils;
import com.renvovan.rainbowchat.ClickFilterHook;
import com.renvovan.rainbowchat.R;
import org.aspectj.runtime.reflect.Factory;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;

import java.text.MessageFormat;

class AddToCartClickListener implements View.OnClickListener
{
private static final void handleClick(AddToCartClickListener listener, View v, JoinPoint point)
{
	if(listener.activity.checkColorSelected())
	{
		int totalCount = listener.activity.addToCart(1);
		
		// onResume hides the badge when the cart was empty, so the first item added here must make
		// it visible again.
		if(listener.activity.shopCarCountView.getVisibility() != View.VISIBLE)
			listener.activity.shopCarCountView.setVisibility(View.VISIBLE);
		
		// 界面上的购物车件数加1
		listener.activity.shopCarCountView.setText(++GoodDetailActivity.cartCount+"");
		
		WidgetUtils.showToast(listener.activity, 
				MessageFormat.format(listener.activity.$$(R.string.common_mall_shop_good_detail_add_shop_car_toast)
				, listener.activity.device.getDevice_short_name()
				, totalCount)
				, WidgetUtils.ToastType.OK);
	}
}

private static JoinPoint.StaticPart joinPoint = null;
static 
{
    initJoinPoint();
}

final GoodDetailActivity activity;

AddToCartClickListener(GoodDetailActivity _activity)
{
	this.activity = _activity;
}

private static void initJoinPoint() 
{
	Factory factory = new Factory("GoodDetailActivity.java", AddToCartClickListener.class);
	
	joinPoint = factory.makeSJP("method-execution",factory.makeMethodSig("1", "onClick", "com.renvovan.mall.logic.shop.GoodDetailActivity$2", "android.view.View", "v", "", "void"),248);
}

// 两次点击间隔过短时忽略本次点击
private static final void filterClick(AddToCartClickListener listener, View v, JoinPoint point, ClickFilterHook hook, ProceedingJoinPoint proceedingPoint)
{
	long currentTimeMillis = System.currentTimeMillis();
	// Example: with an interval of 500 ms and a last accepted click at 1000, a click at 1300 is
	// dropped, while one at 1500 passes and becomes the new last click.
	if(currentTimeMillis - ClickFilterHook.getLastClickTime() >= ClickFilterHook.getClickInterval())
	{
		ClickFilterHook.setLastClickTime(currentTimeMillis);
		try
		{
			handleClick(listener, v, proceedingPoint);
		}
		catch(Throwable e){}
	}
}

@Override
public void onClick(View paramView)
{
	JoinPoint point = Factory.makeJP(joinPoint,this,this,paramView);

	filterClick(this, paramView, point, ClickFilterHook.getInstance(), (ProceedingJoinPoint)point); 
}
}
