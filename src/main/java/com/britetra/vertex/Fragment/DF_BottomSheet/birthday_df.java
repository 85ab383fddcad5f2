/*
 * Lets the user pick a birthday in a bottom sheet and returns it to the listener as epoch millis.
 * It uses a Persian date picker or the platform DatePicker, as isJalali says. onViewCreated shows
 * one picker, hides the other, and limits the range to between 103 and 3 years before now. It
 * preloads either the given birthday or a fixed default date, and the save button reads the
 * visible picker back into birthdayLong and reports it.
 */
package com.britetra.vertex.Fragment.DF_BottomSheet;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.britetra.vertex.R;
import com.britetra.vertex.Utility.Jalali;
import com.britetra.vertex.Utility.PersianDatePicker;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import ir.hamsaa.persiandatepicker.util.PersianCalendar;

import java.util.Calendar;

public class birthday_df extends BottomSheetDialogFragment {
    public static final String TAG = "birthday_dialogFragment";
    private ItemClickListener mListener;
    private Context mContext;
    private boolean isJalali;
    /**
     * Epoch millis; a value of 0 or less means none was given, so the default date is shown.
     */
    private long birthdayLong;


    public birthday_df(Context context, boolean isJalali, long birthdayLong, ItemClickListener itemClickListener) {
        this.mListener = itemClickListener;
        this.mContext = context;
        this.isJalali = isJalali;
        this.birthdayLong = birthdayLong;
    }

    /** The system re-creates a shown sheet with this, without the caller's values: onCreate then closes it. */
    public birthday_df() {
        this(null, false, 0, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mContext == null) dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_birthday, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        PersianDatePicker persianDatePicker = view.findViewById(R.id.yearJalali);
        DatePicker gregDatePicker = view.findViewById(R.id.yearGregorian);

        if (isJalali) {
            persianDatePicker.setBackgroundColor(getResources().getColor(R.color.transparent));
            PersianCalendar thisYear = new PersianCalendar();
            // The range is in Persian years: a current year Y gives Y-3 as the maximum and Y-103
            // as the minimum.
            int maxYear = thisYear.getPersianYear() - 3;
            persianDatePicker.setMaxYear(maxYear);
            persianDatePicker.setMinYear(maxYear - 100);
            persianDatePicker.setVisibility(View.VISIBLE);
            gregDatePicker.setVisibility(View.GONE);

            if (birthdayLong > 0) {
                // The stored millis are split into Gregorian fields and converted with Jalali
                // before being shown. thisYear is reused as the display date after its year has
                // been read.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(birthdayLong);
                Jalali convertJ = new Jalali(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                thisYear.setPersianDate(convertJ.getIranianYear(), convertJ.getIranianMonth(), convertJ.getIranianDay());
            } else {
                thisYear.setPersianDate(1360, 1, 1);
            }
            persianDatePicker.setDisplayPersianDate(thisYear);
        } else {
            Calendar thisYear = Calendar.getInstance();
            // This is the same range as the Persian branch: now minus 3 years is the latest date,
            // and a further 100 back is the earliest. The order of the two add calls matters,
            // since the second builds on the first.
            thisYear.add(Calendar.YEAR, -3);
            gregDatePicker.setMaxDate(thisYear.getTimeInMillis());
            thisYear.add(Calendar.YEAR, -100);
            gregDatePicker.setMinDate(thisYear.getTimeInMillis());
            gregDatePicker.setVisibility(View.VISIBLE);
            persianDatePicker.setVisibility(View.GONE);

            if (birthdayLong > 0) {
                // thisYear, already used for the range, is reused here to decode the given
                // birthday.
                thisYear.setTimeInMillis(birthdayLong);
                gregDatePicker.updateDate(thisYear.get(Calendar.YEAR), thisYear.get(Calendar.MONTH), thisYear.get(Calendar.DAY_OF_MONTH));
            } else {
                gregDatePicker.updateDate(1980, 0, 1);

            }
        }


        view.findViewById(R.id.btn_save).setOnClickListener(v -> {

            if (isJalali) {
                // getDisplayDate gives a Date, and getTime turns it into epoch millis.
                birthdayLong = persianDatePicker.getDisplayDate().getTime();
            } else {
                // Calendar.set keeps the current time of day from getInstance, so the result is
                // the picked day at the moment of saving, not midnight.
                Calendar calendar = Calendar.getInstance();
                calendar.set(gregDatePicker.getYear(), gregDatePicker.getMonth(), gregDatePicker.getDayOfMonth());
                birthdayLong = calendar.getTimeInMillis();
            }

            if (mListener != null)
                mListener.onSelect(birthdayLong);
            dismiss();
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface ItemClickListener {
        /**
         * birthdayLong is the picked date in epoch millis.
         */
        void onSelect(long birthdayLong);
    }
}
