package com.renvovan.mall;

import app.AppContext;

import android.app.Activity;
import android.content.Context;

import com.selsatec.android.ServiceController;
import com.renvovan.mall.logic.shop.OrderGoodsCart;
import com.renvovan.mall.logic.shop.ShopCartData;

import java.util.Map;

/**
 * 商品代购服务APP开发配置信息注入类，请实现此类以完成对其中数据的注入.
 */
public abstract class MallConfig
{
	private ShopCartData shopData = null;
	private OrderGoodsCart shopSession = null;
	
	/** 后端的服务名称 */
	public static String serviceName;
	/** 商品图片等资源的访问URL前缀 */
	public static String tempDir;
	
	/**
	 * 创建代表APP配置信息的对象Config.
	 * 
	 * @param serviceName service名称
	 * @param tempDir 商品图片等资源的访问URL前缀
	 */
	public MallConfig(String serviceName, String tempDir)
	{
		MallConfig.serviceName = serviceName;
		MallConfig.tempDir = tempDir;
		this.shopData = new ShopCartData();
		this.shopSession = new OrderGoodsCart();
	}
	
	/**
	 * 获取商品图片等资源的访问URL前缀.
	 * 
	 * @return URL前缀
	 */
	public String getTempDir()
	{
		return tempDir;
	}

	/**
	 * 通用HTTP请求服务控制器(ServiceController)获取方法.
	 * 
	 * @return 用于与商城服务端进行HTTP通信的ServiceController对象
	 */
	public ServiceController getHttpService()
	{
		return MallHttpService.getInstance().getDefaultController();
	}
	
	/**
	 * 获取全局的配置提供者实例.
	 * 
	 * @param context
	 * @return 配置提供者
	 */
	public static synchronized ConfigProvider getInstance(Context context)
	{
		return AppContext.getInstance();
	}
	
	/**
	 * 代表购物车中的商品数据的对象.
	 * 
	 * @return 购物车数据对象
	 */
	public ShopCartData getShopData()
	{
		return this.shopData;
	}
	
	/**
	 * 获取用于数据服务的ServiceController.
	 * 
	 * @return ServiceController实例
	 */
	public ServiceController getDataService()
	{
		return MallHttpService.getInstance().getDefaultController();
	}
	
	/**
	 * 下单过程中使用的商品数据对象.
	 * 
	 * @return 下单过程中的商品数据对象
	 */
	public OrderGoodsCart getShopSession()
	{
		return this.shopSession;
	}
	
	/**
	 * 商品代购服务APP的文件存储根路径.
	 * 
	 * @return 存储根目录的绝对路径
	 */
	public abstract String getStorageDir();
	
	/**
	 * 返回一个能标识用户身份的字符串，未登录时应返回null.
	 * 
	 * @return 用户ID
	 * @see #isLoggedIn()
	 */
	public abstract String getUserUid();
	
	/**
	 * 返回当前用户的邮箱.
	 * 
	 * @return 用户邮箱
	 */
	public abstract String getUserMail();

	/**
	 * 判断用户是否已登录：getUserUid()的返回值不为null即认为已登录.
	 * 
	 * @see #getUserUid()
	 * @return true表示已登录，否则认为是未登录
	 */
	public boolean isLoggedIn()
	{
		return this.getUserUid() != null;
	}
	
	/**
	 * 默认空实现，子类可按需重写.
	 * 
	 * @param activity
	 */
	public void attachActivity(Activity activity)
	{
	}
	
	/**
	 * 获取当前系统的支付相关参数.
	 * 
	 * @return 当前系统的支付相关参数
	 */
	public abstract Map<String, String> getPaymentParams();

	/**
	 * 提供MallConfig实例的接口.
	 */
	public interface ConfigProvider
	{
		MallConfig getConfig();
	}

	/**
	 * 当前用户能否使用商城功能（下单前检查）：默认已登录即可使用.
	 *
	 * @return true表示可用
	 */
	public boolean isMallAvailable()
	{
		return this.isLoggedIn();
	}

	/**
	 * 商城功能不可用时的处理：默认交给attachActivity（如引导登录）.
	 *
	 * @param activity 当前界面
	 */
	public void onMallUnavailable(Activity activity)
	{
		this.attachActivity(activity);
	}

	/**
	 * 订单提交成功后的回调：默认清空购物车（其中的商品已下单）.
	 *
	 * @return 回调对象
	 */
	public OrderSubmitCallback getOrderSubmitCallback()
	{
		return new OrderSubmitCallback()
		{
			@Override
			public void onOrderSubmitted()
			{
				getShopSession().clear();
			}
		};
	}

	/**
	 * 订单提交成功的回调接口.
	 */
	public interface OrderSubmitCallback
	{
		void onOrderSubmitted();
	}
}
