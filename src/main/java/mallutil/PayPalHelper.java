/*
 * Builds the PayPal SDK configuration from the mall's payment parameters and puts it into the
 * Intent that starts the SDK's PayPalService. Each call reads the parameters again.
 */
package mallutil;

import android.content.Context;
import android.content.Intent;

import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalService;
import com.renvovan.mall.MallConfig;

import java.util.Map;

/**
 * PayPal支付的配置：支付前要启动的PayPalService，以及打开PayPal支付界面时带上的同一份配置.
 * 配置取自MallConfig.getPaymentParams()（"__paypal_client_id__"为商家在PayPal上的应用id）.
 */
public class PayPalHelper
{
	/** 支付参数中PayPal应用id的key */
	public final static String PARAM_CLIENT_ID = "__paypal_client_id__";

	/**
	 * 当前商城的PayPal配置.
	 */
	public static PayPalConfiguration getPayPalConfiguration(Context context)
	{
		Map<String, String> params = MallConfig.getInstance(context).getConfig().getPaymentParams();
		// With no payment parameters the client id is null. The configuration always targets the
		// production environment and turns off card entry.
		return new PayPalConfiguration()
				.environment(PayPalConfiguration.ENVIRONMENT_PRODUCTION)
				.clientId(params == null ? null : params.get(PARAM_CLIENT_ID))
				.acceptCreditCards(false);
	}

	/**
	 * 启动PayPalService用的Intent（界面销毁时应停止该服务）.
	 */
	public static Intent createPayPalServiceIntent(Context context)
	{
		Intent intent = new Intent(context, PayPalService.class);
		intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, getPayPalConfiguration(context));
		return intent;
	}
}
