/*
 * Gets a month's length by setting a cleared Calendar to the first day of that month and asking
 * for its largest valid date.
 */
package com.norsator.phone.utils;

import java.util.Calendar;

/**
 * 日期工具
 */
public class DateUtils {

    /**
     * 某年某月的天数，month 从1开始
     */
    public static int getDaysByYearMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DATE, 1);
        // Example: year 2024 and month 2 give 29, and year 2023 gives 28.
        return calendar.getActualMaximum(Calendar.DATE);
    }
}
