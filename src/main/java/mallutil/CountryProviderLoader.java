package mallutil;

import android.app.Activity;

import com.selsatec.android.widget.IdNameProvider;

/**
 * 国家列表的加载（在后台线程中调用），用于按id显示收件人所在国家的名称.
 */
public class CountryProviderLoader
{
	/**
	 * @param activity 用于取得商城配置
	 * @return 国家列表的提供者，查询失败或没有数据时返回null
	 * @see MallDataHelper#loadCountryData(Activity)
	 */
	public static IdNameProvider load(Activity activity)
	{
		return MallDataHelper.loadCountryData(activity);
	}
}
