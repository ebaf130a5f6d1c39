/*
 * Tells whether two dates fall on the same calendar day in the device's default time zone by
 * comparing the year and the day of the year.
 */
package com.telretix.browser.utils;

import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    public static boolean isSameDay(Date a, Date b) {
        Calendar ca = Calendar.getInstance();
        ca.setTime(a);
        Calendar cb = Calendar.getInstance();
        cb.setTime(b);
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR)
                && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }
}
