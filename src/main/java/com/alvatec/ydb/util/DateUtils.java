/*
 * Formats and parses dates with SimpleDateFormat in the China locale. A new formatter is made on
 * every call, so no formatter is shared between threads.
 */
package com.alvatec.ydb.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具类
 */
public class DateUtils {

    // 获取系统当前日期
    public static String getToday() {
        try {
            Calendar calendar = Calendar.getInstance();
            Date date = calendar.getTime();
            // Gives today's local date as yyyy-MM-dd. Any exception yields "".
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            return sdf.format(date);
        } catch (Exception e) {
            return "";
        }
    }

    public static Date parseDate(String date, String formatter) {
        try {
            DateFormat df = new SimpleDateFormat(formatter, Locale.CHINA);
            // Returns null when the text doesn't match the pattern. An invalid pattern string
            // still throws, because only ParseException is caught.
            return df.parse(date);
        } catch (ParseException ex) {
            return null;
        }
    }

    public static String formatDate(Date date, String formatter) {
        DateFormat sdf = new SimpleDateFormat(formatter, Locale.CHINA);
        return sdf.format(date);
    }
}
