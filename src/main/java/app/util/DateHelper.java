/*
 * Checks whether a "yyyy-MM-dd HH:mm" timestamp lies more than seven days before the current time.
 */
package app.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateHelper {

    /**
     * 传入日期是否不在当前时间前一周内
     *
     * @param dateStr 日期字符串
     * @return true:不在当前时间前一周内
     * false:在当前时间前一周内
     */
    public static boolean isOlderThanWeek(String dateStr) {

        SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date currentDate;
        try {
            Date date = sfd.parse(dateStr);
            Calendar calendar = Calendar.getInstance();
            currentDate = calendar.getTime();
            // The calendar now holds the moment exactly seven days back, so a time eight days ago
            // is before it and gives true, while six days ago gives false.
            calendar.add(Calendar.DATE, -7);

            if (date.before(calendar.getTime())) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Unparseable or null input ends here as false.
        return false;
    }
}
