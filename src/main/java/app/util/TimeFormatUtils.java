/*
 * Turns Dates and millisecond times into display strings. getRelativeTime compares calendar fields
 * against now and builds phrases from the text_time string resources. formatDateAuto chooses
 * between an hour:minute form, yesterday, the day before yesterday, month/day, or year/month/day.
 * Hour:minute text comes from formatDate, optionally prefixed with a Chinese day-segment word from
 * getTimeSegment. isChineseLanguage decides between Chinese and slash-separated patterns, and all
 * resource strings are read through AppContext.getContext().
 */
package app.util;

import com.renvovan.rainbowchat.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import app.AppContext;

/**
 * 时间格式化工具类
 * 提供各种日期时间格式化方法，包括相对时间、中文时间等
 */
public class TimeFormatUtils
{
    /**
     * 解析字符串时间为Date对象
     * @param dateStr 日期字符串，格式：yyyy-MM-dd HH:mm
     * @return Date对象，解析失败返回null
     */
    public static Date parseDate(String dateStr) {
        // A new formatter is created on every call, so no SimpleDateFormat instance is shared
        // between threads.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            return sdf.parse(dateStr);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * 根据这个时间离现在的比较，返回友好的格式化后的时间字符串
     */
    public static String getRelativeTime(Date date)
    {
        // The current time's fields are read before the same Calendar is reset to date, so both
        // sets come from one instance.
        Calendar cal = Calendar.getInstance();
        int nowYear = cal.get(Calendar.YEAR);
        int nowDayOfYear = cal.get(Calendar.DAY_OF_YEAR);
        int nowHour = cal.get(Calendar.HOUR_OF_DAY);
        int nowMinute = cal.get(Calendar.MINUTE);
        int nowSecond = cal.get(Calendar.SECOND);

        cal.setTime(date);
        int creYear = cal.get(Calendar.YEAR);
        int creDayOfYear = cal.get(Calendar.DAY_OF_YEAR);

        // Any year difference falls back to the text_time7 pattern, even for dates one day apart
        // across New Year.
        if (nowYear != creYear) {
            SimpleDateFormat format = new SimpleDateFormat(
                    AppContext.getContext().getString(R.string.text_time7), Locale.getDefault());
            return format.format(date);
        }
        // Day-of-year difference: more than 7 uses the text_time8 pattern, 1 gives text_time2, and
        // 2 to 7 give the number followed by text_time6. Zero or negative continues to the hour
        // and minute comparison.
        int betweenDays = nowDayOfYear - creDayOfYear;
        if (betweenDays > 7) {
            SimpleDateFormat format = new SimpleDateFormat(
                    AppContext.getContext().getString(R.string.text_time8), Locale.getDefault());
            return format.format(date);
        }
        else if (betweenDays > 0) {
            if (betweenDays == 1) {
                return AppContext.getContext().getString(R.string.text_time2);
            }
            return betweenDays + AppContext.getContext().getString(R.string.text_time6);
        }
        else {
            int creHour = cal.get(Calendar.HOUR_OF_DAY);
            int creMinute = cal.get(Calendar.MINUTE);
            int betweenHour = nowHour - creHour;
            if (betweenHour > 0) {
                // Borrows an hour when the minute hasn't caught up. Example: now 10:05, created
                // 09:20 gives betweenHour 1, so 60 - (20 - 5) = 45 followed by text_time4. Created
                // 08:20 instead gives 2 - 1 = 1 followed by text_time5.
                if (nowMinute < creMinute) {
                    if (betweenHour == 1) {
                        return (60 - (creMinute - nowMinute))
                                + AppContext.getContext().getString(R.string.text_time4);
                    }
                    return (betweenHour - 1) + AppContext.getContext().getString(R.string.text_time5);
                }
                return betweenHour + AppContext.getContext().getString(R.string.text_time5);
            }

            int creSecond = cal.get(Calendar.SECOND);
            int betweenMinute = nowMinute - creMinute;
            if (betweenMinute > 0) {
                // Same borrowing at minute level. Example: now 10:05:10, created 10:03:40 gives
                // betweenMinute 2 with seconds behind, so 1 followed by text_time4. A borrowed
                // single minute becomes text_time1.
                if (nowSecond < creSecond) {
                    if(betweenMinute == 1) {
                        return AppContext.getContext().getString(R.string.text_time1);
                    }
                    return (betweenMinute - 1) + AppContext.getContext().getString(R.string.text_time4);
                }
                return betweenMinute + AppContext.getContext().getString(R.string.text_time4);
            } else {
                // Same minute, or no positive hour or minute difference, collapses to text_time1.
                return AppContext.getContext().getString(R.string.text_time1);
            }
        }
    }


    /**
     * 格式化时间.（返回格式如：3月12日）
     *
     * @param time 时间毫秒数
     * @return 格式化后的时间
     */
    public static String formatMonthDay(long time) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time);
            calendar.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, hence the +1. Example: March 12 gives "3月12日" in
            // Chinese or "3/12" otherwise.
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            String timeStr = "";
            if (isChineseLanguage()) {
                timeStr = month + "月" + day + "日";
            } else {
                timeStr = month + "/" + day;
            }
            return timeStr;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * 将日期转换为精确到分钟的时间字符串，时间格式如：HH:mm<br>
     * 中文环境下可在前面加上时间段名称（如：上午、下午）.<br>
     *
     * @param date 日期
     * @param isShowSegment 是否显示时间段名称
     * @return 格式化后的时间字符串，出错时返回空字符串
     */
    private static String formatHourMinute(Date date
            , boolean isShowSegment) {
        String result = "";
        try {
            result = "";

            String formatStr = "HH:mm";
            String rst0 = formatDate(date, formatStr);

            // The segment prefix needs both the flag and a Chinese device language; "14:30"
            // becomes "下午14:30".
            if (isShowSegment && isChineseLanguage()) {
                String time = getTimeSegment(rst0);
                result += time;
            }

            result += rst0;
        } catch (Exception e) {
            System.err.println("【DEBUG-getTimeHH24Human】计算出错：" + e.getMessage() + " 【NO】");
        }
        return result;
    }

    /**
     * 获取给定时间（HH:mm）所在时间段的名称，如：凌晨、上午、下午等静态文本
     *
     * @return 时间段名称，无法识别时返回空字符串
     */
    private static String getTimeSegment(String currentTime) {
        String result = "";
        if (currentTime != null && currentTime.length() >= 2) {
            try {
                // Reads the hour from the first two characters of the HH:mm text. Ranges: 0–6 凌晨,
                // 7–12 上午, 13 中午, 14–18 下午, 19–24 晚上. Example: "13:45" gives 中午.
                int hour = Integer.parseInt(currentTime.substring(0, 2));
                if (hour >= 0 && hour <= 6) {
                    result = "凌晨";
                } else if (hour > 6 && hour <= 12) {
                    result = "上午";
                } else if (hour > 12 && hour <= 13) {
                    result = "中午";
                } else if (hour > 13 && hour <= 18) {
                    result = "下午";
                } else if (hour > 18 && hour <= 24) {
                    result = "晚上";
                }
            } catch (Exception e) {
                System.err.println("【DEBUG-getTimeSegmentStr】计算出错：" + e.getMessage() + " 【NO】");
            }
        }
        return result;
    }

    /**
     * 将指定日期格式化为format指定的格式的字符串
     *
     * @param date 日期
     * @param format 格式
     * @return 格式化后的字符串，出错时返回空字符串
     */
    public static String formatDate(Date date, String format)
    {
        String result = "";

        try {
            // Uses the default locale and time zone; any exception, such as a null date or a bad
            // pattern, is swallowed and yields "".
            SimpleDateFormat sdfFormat = new SimpleDateFormat(format);
            sdfFormat.setTimeZone(TimeZone.getDefault());
            result = sdfFormat.format(date);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 将日期转换为要显示的字符串.（要显示的字符串格式，取决于原始日期跟当前日期的时差）<br>
     *
     * @param date 日期
     * @param isShowTime 是否在日期后附加时间
     * @param isShowSegment 附加时间时是否显示时间段名称
     * @return 要显示的字符串
     */
    public static String formatDateAuto(Date date, boolean isShowTime
            , boolean isShowSegment) {
        String result = "";
        try {
            boolean isCnLangDesc = isChineseLanguage();

            // 当前时间
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.setTime(new Date());

            int cur_year = calendar.get(Calendar.YEAR);
            int cur_month = calendar.get(Calendar.MONTH) + 1;
            int cur_day = calendar.get(Calendar.DAY_OF_MONTH);

            // 指定的时间
            GregorianCalendar calendar2 = new GregorianCalendar();
            calendar2.setTime(date);

            int year = calendar2.get(Calendar.YEAR);
            int month = calendar2.get(Calendar.MONTH) + 1;
            int day = calendar2.get(Calendar.DAY_OF_MONTH);

            String timeStr = "";
            // The optional time suffix starts with a space. It is appended only to the yesterday,
            // day-before, month/day and year forms, not to today's.
            if (isShowTime) {
                timeStr += " "
                        + formatHourMinute(date
                        , isShowSegment);
            }

            //如果年份是今年
            if (cur_year == year) {
                calendar.getTimeInMillis();
                calendar2.getTimeInMillis();
                // Today always shows only hour:minute with the segment prefix (Chinese only),
                // whatever isShowTime and isShowSegment say.
                if (cur_month == month && cur_day == day) {
                    result = formatHourMinute(date, true);
                } else {
                    GregorianCalendar calendar_c = new GregorianCalendar();
                    calendar_c.add(GregorianCalendar.DATE, -1);

                    //2天前
                    GregorianCalendar calendar_d = new GregorianCalendar();
                    calendar_d.add(GregorianCalendar.DATE, -2);

                    // Yesterday and the day before are matched on month and day only, which is
                    // enough because this branch already requires the same year as today.
                    boolean isYesterday = month == calendar_c.get(Calendar.MONTH) + 1
                            && day == calendar_c.get(Calendar.DAY_OF_MONTH);
                    boolean isTheDayBByeYesterday = month == calendar_d.get(Calendar.MONTH) + 1
                            && day == calendar_d.get(Calendar.DAY_OF_MONTH);


                    // 1天前
                    if (isYesterday) {
                        result = AppContext.getContext().getString(R.string.text_time2) + timeStr;
                    }
                    // 2天前
                    else if (isTheDayBByeYesterday) {
                        result = AppContext.getContext().getString(R.string.text_time3) + timeStr;
                    } else {
                        result = formatDate(date, isCnLangDesc?"M月d日":"M/d") + timeStr;
                    }
                }
            } else {
                // Other years use a two-digit year, for example "24/3/5" or "24年3月5日".
                result = formatDate(date, isCnLangDesc?"yy年M月d日":"yy/M/d") + timeStr;
            }
        } catch (Exception e) {
            System.err.println("【DEBUG-getTimeStringAutoShort】计算出错：" + e.getMessage() + " 【NO】");
        }
        return result;
    }


    /**
     * 判断当前手机设备的即时语言，是否中文.
     *
     * @return true则表示当前手机设备语言是中文（判断出错时也返回true），否则不是中文
     */
    private static boolean isChineseLanguage() {
        boolean isChineseLanguage = false;
        try {
            String language = Locale.getDefault().getLanguage();
            isChineseLanguage = language.equals(new Locale("zh").getLanguage());
        }catch (Exception e){
            System.err.println("【DEBUG-isChineseLanguage】" + e.getMessage());
            // If reading the locale fails, Chinese is assumed.
            isChineseLanguage = true;
        }
        return isChineseLanguage;
    }
}
