/*
 * Runs the buy-now button once the shared click-time filter lets a click through. For a logged-out
 * user it only calls the mall config's attachActivity with this page. For a logged-in user who has
 * chosen a color it adds one item to the cart and opens the order confirmation page. onClick,
 * filterClick and handleClick follow the same chain as the page's other button listeners.
 */
package com.renvovan.mall.logic.shop;

import android.view.View;

import com.renvovan.mall.MallConfig;
import com.renvovan.rainbowchat.ClickFilterHook;
import mallutil.IntentExtras;
import org.aspectj.runtime.reflect.Factory;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;

class PurchaseClickListener implements View.OnClickListener
{
private static final void handleClick(PurchaseClickListener listener, View v, JoinPoint point)
{
	if(!MallConfig.getInstance(listener.activity).getConfig().isLoggedIn())
	{
		MallConfig.getInstance(listener.activity).getConfig().attachActivity(listener.activity);
	}
	else
	{
		// checkColorSelected shows its own prompt when no color is chosen, and nothing more
		// happens in that case; unlike the add-to-cart button, this path leaves the badge alone,
		// and onResume recounts the cart when the user returns.
		if(listener.activity.checkColorSelected())
		{
			// step1：立即购买也先把该商品加入到购物车
			listener.activity.addToCart(1);
			
			// setp2：提交订单
			listener.activity.startActivity(IntentExtras.buildOrderConfirmIntent(listener.activity));
		}
	}
}

private static JoinPoint.StaticPart joinPoint = null;
static 
{
    initJoinPoint();
}

final GoodDetailActivity activity;

PurchaseClickListener(GoodDetailActivity _activity)
{
	this.activity = _activity;
}

private static void initJoinPoint() 
{
	Factory factory = new Factory("GoodDetailActivity.java", PurchaseClickListener.class);
	
	joinPoint = factory.makeSJP("method-execution",factory.makeMethodSig("1", "onClick", "com.renvovan.mall.logic.shop.GoodDetailActivity$1", "android.view.View", "v", "", "void"),234);
}

// 两次点击间隔过短时忽略本次点击
private static final void filterClick(PurchaseClickListener listener, View v, JoinPoint point, ClickFilterHook hook, ProceedingJoinPoint proceedingPoint)
{
	long currentTimeMillis = System.currentTimeMillis();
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
