/*
 * Builds a month's first and last day as yyyy-MM-dd strings with Joda LocalDate; e.g. (2016, 2)
 * gives 2016-02-01 and 2016-02-29. month runs 1..12.
 */
package com.wx.elekta.mydate.utils;

import org.joda.time.LocalDate;

/**
 * 作用 :月初和月末的日期
 */
public class DateUtils {

    /**
     * 某年某月的第一天，yyyy-MM-dd
     */
    public static String getFirstDay(int year, int month) {
        return new LocalDate(year, month, 1).toString();
    }

    /**
     * 某年某月的最后一天，yyyy-MM-dd
     */
    public static String getLastDay(int year, int month) {
        return new LocalDate(year, month, 1).dayOfMonth().withMaximumValue().toString();
    }
}
