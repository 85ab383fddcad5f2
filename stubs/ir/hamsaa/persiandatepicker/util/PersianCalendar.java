// Stand-in for ir.hamsaa.persiandatepicker.util.PersianCalendar (PersianDatePicker library), written from the
// app's callers: a GregorianCalendar that is also read and set as a Jalali (Solar Hijri) date.
// The conversion counts days in the 33-year Jalali cycle (8 leap years per cycle) from 1 Farvardin 979
// (21 March 1600 Gregorian), which matches the official calendar for the years the app shows.
package ir.hamsaa.persiandatepicker.util;

import java.util.GregorianCalendar;

public class PersianCalendar extends GregorianCalendar {

    private static final int[] G_DAYS = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
    private static final int[] J_DAYS = {31, 31, 31, 31, 31, 31, 30, 30, 30, 30, 30, 29};

    public PersianCalendar() {
        super();
    }

    /**
     * Sets the date to the given Jalali date (month 1..12), keeping the time of day.
     */
    public void setPersianDate(int persianYear, int persianMonth, int persianDay) {
        int jy = persianYear - 979;
        long days = 365L * jy + (jy / 33) * 8 + ((jy % 33) + 3) / 4;
        for (int i = 0; i < persianMonth - 1; i++) days += J_DAYS[i];
        days += persianDay - 1 + 79;

        int gy = 1600 + 400 * (int) (days / 146097);
        days %= 146097;
        boolean leap = true;
        if (days >= 36525) {
            days--;
            gy += 100 * (int) (days / 36524);
            days %= 36524;
            if (days >= 365) days++;
            else leap = false;
        }
        gy += 4 * (int) (days / 1461);
        days %= 1461;
        if (days >= 366) {
            leap = false;
            days--;
            gy += (int) (days / 365);
            days %= 365;
        }
        int gm = 0;
        while (days >= G_DAYS[gm] + (gm == 1 && leap ? 1 : 0)) {
            days -= G_DAYS[gm] + (gm == 1 && leap ? 1 : 0);
            gm++;
        }
        set(gy, gm, (int) days + 1);
    }

    public int getPersianYear() {
        return toPersian()[0];
    }

    /**
     * 1..12
     */
    public int getPersianMonth() {
        return toPersian()[1];
    }

    public int getPersianDay() {
        return toPersian()[2];
    }

    private int[] toPersian() {
        int gy = get(YEAR) - 1600;
        int gm = get(MONTH);
        long days = 365L * gy + (gy + 3) / 4 - (gy + 99) / 100 + (gy + 399) / 400;
        for (int i = 0; i < gm; i++) days += G_DAYS[i];
        if (gm > 1 && isLeapYear(get(YEAR))) days++;
        days += get(DAY_OF_MONTH) - 1 - 79;

        int jy = 979 + 33 * (int) (days / 12053);
        days %= 12053;
        jy += 4 * (int) (days / 1461);
        days %= 1461;
        if (days >= 366) {
            jy += (int) ((days - 1) / 365);
            days = (days - 1) % 365;
        }
        int jm = 0;
        while (jm < 11 && days >= J_DAYS[jm]) {
            days -= J_DAYS[jm];
            jm++;
        }
        return new int[]{jy, jm + 1, (int) days + 1};
    }
}
