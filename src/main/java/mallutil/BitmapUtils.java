/*
 * Gathers static helpers for the mall screens: the currency sign, finding a product picture by
 * name through reflection on the drawable resources, sizing a ListView to its full content, and
 * checking email text.
 */
package mallutil;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.renvovan.rainbowchat.R;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 商城模块的工具方法：货币符号、商品图片、列表高度、邮箱校验。
 */
public class BitmapUtils
{
	/** 金额前显示的货币符号（人民币） */
	public final static String CURRENCY_SYMBOL = "¥";
	/** 同 {@link #CURRENCY_SYMBOL} */
	public final static String CURRENCY = CURRENCY_SYMBOL;
	/** 同 {@link #CURRENCY_SYMBOL} */
	public final static String currencyUnit = CURRENCY_SYMBOL;

	private final static Pattern EMAIL_PATTERN = Pattern.compile(
			"^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

	/**
	 * 商品（设备）图片的资源id：按商品简称找名为"mall_device_简称"的图片（简称转为小写，
	 * 非字母数字的字符换成下划线），没有这张图时用商城的默认商品图片。
	 */
	public static int getDevicePicResId(String deviceShortName)
	{
		// A null or blank name skips the lookup and goes straight to the default picture.
		if(deviceShortName != null && deviceShortName.trim().length() > 0)
		{
			// The short name " Pro 2 " is trimmed, lowercased and has its space replaced, giving
			// mall_device_pro_2.
			String name = "mall_device_" + deviceShortName.trim().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_]", "_");
			try
			{
				// A missing field throws, which falls through to the default picture below.
				Field f = R.drawable.class.getField(name);
				return f.getInt(null);
			}
			catch (Exception e)
			{
				// 没有该商品专属的图片，用默认图片
			}
		}
		return R.drawable.common_mall_default_pic;
	}

	/** 同 {@link #getDevicePicResId(String)} */
	public static int getDeviceImageRes(String deviceShortName)
	{
		return getDevicePicResId(deviceShortName);
	}

	/**
	 * 让嵌在ScrollView中的ListView显示出全部条目：按每个条目的实际高度加上分隔线算出总高度并设置给它。
	 */
	public static void setListViewHeight(ListView listView)
	{
		ListAdapter adapter = listView.getAdapter();
		if(adapter == null)
			return;

		// Before the list has a width it reports 0, so rows are measured without a width limit;
		// after that, each row is held to the list's width.
		int widthSpec = View.MeasureSpec.makeMeasureSpec(
				Math.max(listView.getWidth(), 0), listView.getWidth() > 0 ? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED);
		int totalHeight = 0;
		for(int i = 0; i < adapter.getCount(); i++)
		{
			// Each row is built fresh with no recycled view, so the sum uses every row's real
			// height.
			View item = adapter.getView(i, null, listView);
			item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight += item.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		if(params == null)
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
		// Example: three rows of 100 px, a 2 px divider and 10 px top and bottom padding give 300
		// + 4 + 20 = 324. An empty adapter gives only the padding, because the divider count is
		// clamped at 0.
		params.height = totalHeight
				+ listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0)
				+ listView.getPaddingTop() + listView.getPaddingBottom();
		listView.setLayoutParams(params);
		listView.requestLayout();
	}

	/** 同 {@link #setListViewHeight(ListView)} */
	public static void fixListViewHeight(ListView listView)
	{
		setListViewHeight(listView);
	}

	/**
	 * 是否是合法的邮箱地址（如 name@example.com），首尾空格不计。
	 */
	public static boolean isEmail(String str)
	{
		return str != null && EMAIL_PATTERN.matcher(str.trim()).matches();
	}
}
