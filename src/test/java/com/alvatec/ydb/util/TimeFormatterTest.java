/*
 * Checks TimeFormatter.formatRelativeTime over three ranges: a time three years back gives year,
 * month, day, a day-part word and the two-digit 24-hour time; a time in another month of this year
 * drops the year; the current moment gives only HH:mm.
 */
package com.alvatec.ydb.util;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

/** The relative time the message list and its screens show. */
public class TimeFormatterTest {

    @Test
    public void olderTimesShowTheDateWithTheirDayPartAndTodaysTheTimeAlone() {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR) - 3;
        // Paired by index with the hours below, these mark the day-part edges: 5 is still 凌晨 and 6
        // 早上, 11 早上 and 12 中午, 13 下午, 17 下午 and 18 晚上.
        String[] parts = {"凌晨", "凌晨", "早上", "早上", "中午", "下午", "下午", "晚上", "晚上"};
        int[] hours = {0, 5, 6, 11, 12, 13, 17, 18, 23};
        for (int i = 0; i < hours.length; i++) {
            Calendar when = Calendar.getInstance();
            // Clearing first zeroes seconds and milliseconds, so only the fields set next decide
            // the time.
            when.clear();
            when.set(year, Calendar.MARCH, 5, hours[i], 7);
            assertEquals(String.format("%d年3月5日 %s%02d:07", year, parts[i], hours[i]),
                    TimeFormatter.formatRelativeTime(when.getTimeInMillis()));
        }

        // this year, another month: no year
        Calendar when = (Calendar) now.clone();
        when.set(Calendar.DAY_OF_MONTH, 5);
        // January, or February when the current month is January, so the month always differs from
        // now's.
        when.set(Calendar.MONTH, now.get(Calendar.MONTH) == Calendar.JANUARY ? Calendar.FEBRUARY : Calendar.JANUARY);
        when.set(Calendar.HOUR_OF_DAY, 20);
        when.set(Calendar.MINUTE, 30);
        assertEquals((when.get(Calendar.MONTH) + 1) + "月5日 晚上20:30",
                TimeFormatter.formatRelativeTime(when.getTimeInMillis()));

        assertEquals(String.format("%02d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE)),
                TimeFormatter.formatRelativeTime(now.getTimeInMillis()));
    }
}
