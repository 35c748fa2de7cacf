/*
 * Supplies display data for the mall order screens. A country list is queried once through a
 * shared provider, and the tables that map currency, order status and product gender codes to
 * names are built on first use and then cached. Every accessor is synchronized on the class, so
 * concurrent first calls build or query only once.
 */
package mallutil;

import android.app.Activity;
import android.content.Context;
import android.widget.Spinner;

import com.renvovan.mall.ShopIdNameProvider;
import com.renvovan.rainbowchat.R;
import com.selsatec.android.widget.IdNameProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * 商城订单界面用到的数据：国家列表（从服务端查询）、订单状态和货币类型的显示名称。
 */
public class MallDataHelper
{
	/** 国家列表所在的数据表 */
	private final static String COUNTRY_TABLE = "mall_country";
	/** 国家列表的字段：id,显示名称（按id排序） */
	private final static String COUNTRY_FIELDS = "country_id,country_name";

	/**
	 * Built on first request by their getters and reused after that; read them only through those
	 * synchronized getters.
	 */
	private static NameProvider currencyProvider = null;
	private static NameProvider orderStatusProvider = null;

	/**
	 * 取得界面上的国家下拉框，数据加载完成前提示用户选择国家.
	 *
	 * @param activity 所在界面
	 * @param spinnerId 下拉框的id
	 * @return 下拉框
	 */
	public static Spinner initCountrySpinner(Activity activity, int spinnerId)
	{
		Spinner spinner = (Spinner) activity.findViewById(spinnerId);
		spinner.setPrompt("请选择国家");
		return spinner;
	}

	/**
	 * 加载国家列表（在后台线程中调用）：已加载过时直接返回，否则从服务端查询.
	 *
	 * @param activity 用于取得商城配置
	 * @return 国家列表的提供者，查询失败或没有数据时返回null
	 */
	public static synchronized IdNameProvider loadCountryData(Activity activity)
	{
		// The provider is a shared instance, so once it holds items the query is skipped. If a
		// query returns nothing, null is returned and the next call queries again.
		IdNameProvider provider = ShopIdNameProvider.getInstance(activity);
		if (provider.getItems().isEmpty())
			provider.query(COUNTRY_TABLE, COUNTRY_FIELDS, null, null);
		return provider.getItems().isEmpty() ? null : provider;
	}

	/**
	 * 货币类型的显示名称："0"为美元，其它为人民币.
	 */
	public static synchronized NameProvider getCurrencyProvider()
	{
		if (currencyProvider == null)
			currencyProvider = new NameProvider("\uffe5").put("0", "$").put("1", "\uffe5");
		return currencyProvider;
	}

	/**
	 * 订单状态的显示名称："0"待付款、"1"待发货、"2"已发货、"3"已完成（可评价）.
	 */
	public static synchronized NameProvider getOrderStatusProvider(Context context)
	{
		// This table has no default name, so an unknown status such as getName(5) returns "5".
		if (orderStatusProvider == null)
			orderStatusProvider = new NameProvider(null)
					.put("0", "待付款").put("1", "待发货").put("2", "已发货").put("3", "已完成");
		return orderStatusProvider;
	}

	private static NameProvider forSexProvider = null;

	/**
	 * 商品适用性别的显示名称："1"为男，其它为女（与订单确认界面的显示一致）.
	 */
	public static synchronized NameProvider getForSexProvider(Context context)
	{
		// The strings are resolved with the context of the first call and then kept in the static
		// field.
		if (forSexProvider == null)
			forSexProvider = new NameProvider(context.getString(R.string.common_general_female))
					.put("1", context.getString(R.string.common_general_male));
		return forSexProvider;
	}

	/**
	 * 代码到显示名称的对照表.
	 */
	public static class NameProvider
	{
		private final Map<String, String> names = new HashMap<String, String>();
		/** 未知代码时显示的名称，为null时显示代码本身 */
		private final String defaultName;

		NameProvider(String defaultName)
		{
			this.defaultName = defaultName;
		}

		NameProvider put(String id, String name)
		{
			names.put(id, name);
			return this;
		}

		/**
		 * 代码对应的显示名称.
		 *
		 * @param id 代码（如订单状态"0"）
		 * @return 显示名称
		 */
		public String getName(Object id)
		{
			// String.valueOf lets Integer 0 and "0" find the same entry; a null id looks up
			// "null".
			String name = names.get(String.valueOf(id));
			if (name != null)
				return name;
			// Example: the gender table given "2" returns the female text, while the status table,
			// which has no default, returns "2" itself.
			return defaultName != null ? defaultName : String.valueOf(id);
		}
	}
}
