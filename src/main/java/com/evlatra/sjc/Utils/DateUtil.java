package com.evlatra.sjc.Utils;

import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    /**
     * True when date falls on the current calendar day in the default time zone.
     */
    public static boolean isToday(Date date) {
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        Calendar today = Calendar.getInstance();
        return day.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
    }
}
