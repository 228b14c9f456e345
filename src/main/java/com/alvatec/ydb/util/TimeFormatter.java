/*
 * Turns a millisecond timestamp into a Chinese relative label. The wording depends on how the
 * timestamp relates to the current time: same day, previous day, earlier in the same week, same
 * year, or an earlier year. Outputs are built from SimpleDateFormat in the default locale and time
 * zone.
 */
package com.alvatec.ydb.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeFormatter {
    /**
     * Indexed by Calendar.DAY_OF_WEEK - 1, since SUNDAY is 1; index 0 (Sunday) is never used by
     * formatRelativeTime.
     */
    static String[] weekdays={"周日","周一","周二","周三","周四","周五","周六"};
    /**
     * 格式化相对时间(今天: HH:mm, 昨天: 昨天 HH:mm, 同一周内: 周几HH:mm,
     * 今年: M月d日 时段HH:mm, 往年: yyyy年M月d日 时段HH:mm)
     */
    public static String formatRelativeTime(long whenMillis) {
        String relativeTime = "";
        Calendar nowTime = Calendar.getInstance();
        Calendar whenTime = Calendar.getInstance();
        whenTime.setTimeInMillis(whenMillis);
        String dayPart = "";
        // Buckets the 24-hour hour into a period word. For example, 14 gives 下午 and 12 gives 中午.
        // Hours stay in 24-hour form in the output, so 14:30 shows as 下午14:30.
        int hours = whenTime.get(Calendar.HOUR_OF_DAY);
        if (hours >= 0 && hours < 6) {
            dayPart = "凌晨";
        } else if (hours >= 6 && hours < 12) {
            dayPart = "早上";
        } else if (hours == 12) {
            dayPart = "中午";
        } else if (hours > 12 && hours < 18) {
            dayPart = "下午";
        } else if (hours >= 18) {
            dayPart = "晚上";
        }
        boolean sameYear = nowTime.get(Calendar.YEAR) == whenTime.get(Calendar.YEAR);
        // The period word is embedded in the pattern. Non-ASCII characters are not pattern
        // letters, so SimpleDateFormat copies them literally.
        String MD2HMPattern = "M月d日 "+dayPart+"HH:mm";
        String YMD2HMPattern = "yyyy年M月d日 "+dayPart+"HH:mm";
        if (sameYear) {// 今年
            if (nowTime.get(Calendar.MONTH) == whenTime.get(Calendar.MONTH)) {// 这个月
                int nowday = nowTime.get(Calendar.DAY_OF_MONTH);
                int whenDay = whenTime.get(Calendar.DAY_OF_MONTH);

                // Compares day-of-month only, and only within the same calendar month. A previous
                // day that falls in the prior month therefore goes to the month-and-day pattern. A
                // negative difference (a future time) falls to default, and then to the same
                // pattern.
                switch ((nowday - whenDay)) {
                    case 0:// 今天
                        relativeTime = formatTime(whenMillis);
                        break;
                    case 1:// 昨天
                        relativeTime = "昨天 " + formatTime(whenMillis);
                        break;
                    default:
                        // For a gap of 2 to 6 days, the weekday form is used only if both days
                        // share WEEK_OF_MONTH, whose week start follows the default locale.
                        // Example: a Tuesday 14:30 seen two days later on a Thursday gives
                        // 周二14:30.
                        if (2 <= nowday - whenDay && 6 >= nowday - whenDay) {// 几天前
                            int week = whenTime.get(Calendar.WEEK_OF_MONTH);
                            int nowWeek = nowTime.get(Calendar.WEEK_OF_MONTH);
                            if (week == nowWeek) {// 属于同一周
                                int dayOfWeek = whenTime.get(Calendar.DAY_OF_WEEK);
                                // A Sunday timestamp in the same week gets the month-and-day
                                // pattern, not 周日.
                                if (dayOfWeek != Calendar.SUNDAY) {
                                    relativeTime = weekdays[dayOfWeek - 1] + formatTime(whenMillis);
                                } else {
                                    relativeTime = formatWithPattern(whenMillis, MD2HMPattern);
                                }
                            } else {
                                relativeTime = formatWithPattern(whenMillis, MD2HMPattern);
                            }
                        } else {// 更长时间
                            relativeTime = formatWithPattern(whenMillis, MD2HMPattern);
                        }
                }
            } else {// 更长时间
                relativeTime = formatWithPattern(whenMillis, MD2HMPattern);
            }
        } else {// 往年
            // Earlier or later years add the four-digit year before month and day.
            relativeTime = formatWithPatternAlt(whenMillis, YMD2HMPattern);
        }
        return relativeTime;
    }

    public static String formatTime(long whenMillis) {
        // 24-hour HH:mm with no period word, used for the today, yesterday and weekday forms.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        return format.format(new Date(whenMillis));
    }

    public static String formatWithPattern(long whenMillis, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        return format.format(new Date(whenMillis));
    }

    public static String formatWithPatternAlt(long whenMillis, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        return format.format(new Date(whenMillis));
    }
}
