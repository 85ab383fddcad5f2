/*
 * Compound view built in code: three NumberPickers share one row equally and show the Jalali year,
 * month and day of displayDate. Changing the year or month recomputes the day range. showDate
 * writes a calendar into the wheels, and getDisplayDate writes the wheels back into that same
 * calendar object.
 */
package com.britetra.vertex.Utility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Date;

import ir.hamsaa.persiandatepicker.util.PersianCalendar;

/**
 * Jalali date picker: year, month and day wheels side by side. The day wheel follows the length
 * of the chosen month (31 days in months 1-6, 30 in 7-11, 29 or 30 in month 12).
 */
public class PersianDatePicker extends LinearLayout {

    private final NumberPicker yearPicker, monthPicker, dayPicker;
    private PersianCalendar displayDate = new PersianCalendar();

    public PersianDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        yearPicker = addPicker(context);
        monthPicker = addPicker(context);
        dayPicker = addPicker(context);

        int year = displayDate.getPersianYear();
        // The year wheel covers the hundred years up to the current Jalali year. A current year Y
        // gives the range Y-100 to Y.
        yearPicker.setMinValue(year - 100);
        yearPicker.setMaxValue(year);
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        dayPicker.setMinValue(1);
        NumberPicker.OnValueChangeListener updateDays = (picker, oldVal, newVal) -> updateDays();
        yearPicker.setOnValueChangedListener(updateDays);
        monthPicker.setOnValueChangedListener(updateDays);
        showDate();
    }

    private NumberPicker addPicker(Context context) {
        NumberPicker picker = new NumberPicker(context);
        // With wrapping off, scrolling past month 12 does not jump back to 1, and the same holds
        // for years and days.
        picker.setWrapSelectorWheel(false);
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return picker;
    }

    public void setMaxYear(int maxYear) {
        yearPicker.setMaxValue(maxYear);
        updateDays();
    }

    public void setMinYear(int minYear) {
        yearPicker.setMinValue(minYear);
        updateDays();
    }

    public void setDisplayPersianDate(PersianCalendar date) {
        displayDate = date;
        showDate();
    }

    /**
     * The shown Jalali date at the time of day of the calendar last given.
     */
    public Date getDisplayDate() {
        // This writes into displayDate itself, so the PersianCalendar passed to
        // setDisplayPersianDate is changed too.
        displayDate.setPersianDate(yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue());
        return displayDate.getTime();
    }

    private void showDate() {
        yearPicker.setValue(displayDate.getPersianYear());
        monthPicker.setValue(displayDate.getPersianMonth());
        // The day range is set before the day, so a day beyond the new maximum is clamped by
        // NumberPicker rather than left invalid.
        updateDays();
        dayPicker.setValue(displayDate.getPersianDay());
    }

    private void updateDays() {
        int month = monthPicker.getValue();
        int days = month <= 6 ? 31 : 30;
        if (month == 12) {
            // Day 30 of month 12 exists only in a leap year; otherwise it falls on 1 Farvardin.
            PersianCalendar check = new PersianCalendar();
            check.setPersianDate(yearPicker.getValue(), 12, 30);
            // Setting day 30 of a common year rolls over into month 1, so the month read back is
            // not 12 and the limit drops to 29.
            if (check.getPersianMonth() != 12) days = 29;
        }
        // setMaxValue also lowers a selected day above the new maximum. For example, day 31
        // becomes 30 when the month changes to 7.
        dayPicker.setMaxValue(days);
    }
}
