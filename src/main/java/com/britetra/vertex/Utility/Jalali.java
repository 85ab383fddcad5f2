/*
 * Converts a Gregorian date to Jalali once, in the constructor, using the date picker library's
 * PersianCalendar. After that it only hands out the three Jalali fields or a formatted string.
 */
package com.britetra.vertex.Utility;

import java.util.Locale;

import ir.hamsaa.persiandatepicker.util.PersianCalendar;

/**
 * A Gregorian date in the Jalali (Solar Hijri) calendar. The Gregorian month is 0-based, as
 * Calendar.MONTH gives it; the Jalali month is 1-based.
 */
public class Jalali {

    private final int iranianYear, iranianMonth, iranianDay;

    public Jalali(int gYear, int gMonth, int gDay) {
        PersianCalendar calendar = new PersianCalendar();
        // Calendar.set takes the month 0-based, so March is passed as 2.
        calendar.set(gYear, gMonth, gDay);
        iranianYear = calendar.getPersianYear();
        iranianMonth = calendar.getPersianMonth();
        iranianDay = calendar.getPersianDay();
    }

    public int getIranianYear() {
        return iranianYear;
    }

    public int getIranianMonth() {
        return iranianMonth;
    }

    public int getIranianDay() {
        return iranianDay;
    }

    /**
     * yyyy/MM/dd, e.g. 1360/01/01.
     */
    public String getJalali_date() {
        // Locale.US keeps the digits Latin whatever the device language. Zero padding gives a
        // fixed-width string.
        return String.format(Locale.US, "%04d/%02d/%02d", iranianYear, iranianMonth, iranianDay);
    }
}
