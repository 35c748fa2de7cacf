/*
 * Supplies the mall module's concrete settings: resource and payment-return URLs built from
 * UrlConfig's base URL, a storage directory under the app cache, the signed-in user's uid and mail
 * read from AppContext, and a new map of PayPal parameters on each call. The constructor hands
 * TEMP_DIR to the base class, and the base class's isLoggedIn depends on getUserUid returning null
 * when there is no local user.
 */
package com.renvovan.mall;

import app.AppContext;

import app.util.AppHelper;

import com.renvovan.rainbowchat.UrlConfig;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 商品代购服务APP配置信息的默认实现.
 */
public class DefaultMallConfig extends MallConfig
{
	/** 商品图片等资源的访问URL前缀 */
	public final static String TEMP_DIR = UrlConfig.getBaseUrl() + "temp_for_mall/";
	/**
	 * Page the payment site returns to after checkout; getPaymentParams passes it as the return
	 * URL.
	 */
	public final static String PAYPAL_RESULT_URL = UrlConfig.getBaseUrl() + "paypal/result.jsp";
	
	/**
	 * 创建代表APP配置信息的对象Config.
	 * 
	 * @param serviceName service名称
	 */
	public DefaultMallConfig(String serviceName)
	{
		super(serviceName, TEMP_DIR);
	}
	
	@Override
    public String getStorageDir()
	{
		// Returns null when the cache dir is missing, so callers such as the picture ImageLoader
		// can receive a null storage root.
		File temp = AppHelper.getAppCacheDir();
		if(temp != null && temp.exists())
        	return temp.getAbsolutePath()+ "/rainbowchatx_pro/mall/";
		else
			return null;
	}
	
	/**
	 * @see #isLoggedIn()
	 */
	@Override
	public String getUserMail()
	{
		if (AppContext.getInstance().getLocalUserInfo() != null)
		{
			return AppContext.getInstance().getLocalUserInfo().getUser_mail();
		}
		return null;
	}
	
	/**
	 * 返回当前登录用户的uid，未登录时返回null.
	 * @see #isLoggedIn()
	 */
	@Override
	public String getUserUid()
	{
		if (AppContext.getInstance().getLocalUserInfo() != null)
		{
			return AppContext.getInstance().getLocalUserInfo().getUser_uid();
		}
		return null;
	}
	
	/**
	 * 获取当前系统的PayPal支付相关参数.
	 * 
	 * @return 当前系统的PayPal支付相关参数
	 */
	@Override
	public Map<String, String> getPaymentParams()
	{
		Map<String, String> params = new HashMap<String, String>();
		/////////////////////////////////////////////////////////////////////////////
		params.put("__seller_acount__", "seller@mall.example");	// 商家在PayPal上的账号
		///////////////////////////////////////////////////////////
		params.put("__express_check_out_url__", "https://www.paypal.com/cgi-bin/webscr");
		///////////////////////////////////////////////////////////
		// 支付完成后的返回url
		params.put("__express_check_out_return_url__", PAYPAL_RESULT_URL);
		/////////////////////////////////////////////////////////////////////////////
		
		return params;
	}
}
