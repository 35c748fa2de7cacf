/*
 * Reports whether the default locale's country code, compared case-insensitively, is "cn", logging
 * the code it read.
 */
package app.util;

import java.util.Locale;

public class CountryHelper {
    /**
     * 判断此设备的地区语言设置是否是中国（大陆）
     */
    public static boolean isChinaLocale() {
        String country = Locale.getDefault().getCountry();
        AppLog.logVerbose("CountryHelper", "[DEBUG] 此设备的国家是(getCountry)：" + country);

        return country != null && country.toLowerCase().equals("cn");
    }
}
