/*
 * Shows a bottom-sheet form that builds a user record from two spinners and four text fields, then
 * saves it through the Room database. Spinner listeners write the chosen type and gender into
 * one-element arrays. The save button's handler reads those arrays and validates the fields. It
 * then sets a fixed default birthday in the chosen calendar, writes the record, tells the listener
 * and closes. Invalid input leaves the sheet open and marks each bad field with an error, and the
 * listener is dropped in onDetach.
 */
package com.britetra.vertex.Fragment.DF_BottomSheet;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import com.britetra.vertex.R;
import com.britetra.vertex.Utility.Adapter.SpinnerAdapter;
import com.britetra.vertex.Utility.Constant;
import com.britetra.vertex.Utility.Room.AppDatabase;
import com.britetra.vertex.Utility.Room.entities.userEntity;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import ir.hamsaa.persiandatepicker.util.PersianCalendar;

import java.util.Calendar;

public class addUser_df extends BottomSheetDialogFragment {
    public static final String TAG = "addUser_dialogFragment";
    private ItemClickListener mListener;
    private Context mContext;
    /**
     * Picks the calendar the default birthday is built in: Persian when true, Gregorian otherwise.
     */
    private boolean isJalali;
    /**
     * When nonzero, this is set as the id of the new record before it is saved; 0 skips setId.
     */
    private int userId;
    private AppDatabase db;

    public addUser_df(Context context, boolean isJalali, int userId, ItemClickListener mListener) {
        this.mListener = mListener;
        this.mContext = context;
        this.isJalali = isJalali;
        this.userId = userId;
    }

    /** The system re-creates a shown sheet with this, without the caller's values: onCreate then closes it. */
    public addUser_df() {
        this(null, false, 0, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mContext == null) dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_add_user, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The database handle comes from the context passed in at construction, not from
        // getContext().
        db = AppDatabase.getInstance(mContext);

        Spinner spinner_type = view.findViewById(R.id.user_type);
        Spinner spinner_gender = view.findViewById(R.id.user_gender);

        EditText etFirstName = view.findViewById(R.id.et_firstname);
        EditText etLastName = view.findViewById(R.id.et_lastname);
        EditText etWeight = view.findViewById(R.id.et_weight);
        EditText etHeight = view.findViewById(R.id.et_height);

        // One-element arrays are used because locals captured by the anonymous listeners and the
        // click lambda must be effectively final. The listeners write slot 0 and the lambda reads
        // it, and both start false until a selection event arrives.
        final boolean[] isAthlete = new boolean[1];
        final boolean[] isMale = new boolean[1];

        AdapterView.OnItemSelectedListener typeSelectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 means athlete and any other position means not. For example, position
                // 1 gives false, which is later stored as type 1.
                isAthlete[0] = position == 0;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };

        AdapterView.OnItemSelectedListener genderSelectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                isMale[0] = position == 0;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };

        spinner_type.setOnItemSelectedListener(typeSelectedListener);
        spinner_type.setAdapter(new SpinnerAdapter(getContext(), Constant.USER_TYPE_ICONS, getResources().getStringArray(R.array.userType)));
        spinner_gender.setOnItemSelectedListener(genderSelectedListener);
        spinner_gender.setAdapter(new SpinnerAdapter(getContext(), Constant.GENDER_ICONS, getResources().getStringArray(R.array.gender)));

        view.findViewById(R.id.btn).setOnClickListener(v -> {
            // Each text must be at least two characters, and weight and height must be digits
            // only. A weight of "7" or "70.5" fails and "70" passes, and the digit check keeps any
            // sign or decimal point away from Integer.parseInt below.
            if (etFirstName.length() > 1 && etLastName.length() > 1 && etWeight.length() > 1 && TextUtils.isDigitsOnly(etWeight.getText().toString()) && etHeight.length() > 1 && TextUtils.isDigitsOnly(etHeight.getText().toString())) {
                // The form does not ask for a birthday; it is set to a fixed default date in the
                // calendar chosen by isJalali.
                long birthday = 0;
                if (isJalali) {
                    PersianCalendar persianCalendar = new PersianCalendar();
                    persianCalendar.setPersianDate(1360, 1, 1);
                    birthday = persianCalendar.getTimeInMillis();
                } else {
                    // Calendar.set on year, month and day keeps the current time of day from
                    // getInstance, so the stored millis are not midnight.
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(1980, 0, 1);
                    birthday = calendar.getTimeInMillis();
                }

                userEntity user = new userEntity();
                // The flags become codes: athlete 0, other 1; male 0, other 1. The last two
                // arguments are passed as null.
                user.newUser((isAthlete[0] ? 0 : 1), (isMale[0] ? 0 : 1), etFirstName.getText().toString(), etLastName.getText().toString(), birthday, Integer.parseInt(etWeight.getText().toString()), Integer.parseInt(etHeight.getText().toString()), null, null);

                // With a nonzero userId the same addUser call writes the record under that id
                // instead of leaving it as newUser made it.
                if (userId != 0)
                    user.setId(userId);

                db.userDao().addUser(user);

                if (mListener != null)
                    mListener.onCreated();

                dismiss();
            } else {
                // Every failing field gets the same message. These tests mirror the ones above,
                // since for a length, < 2 is the same as <= 1.
                String strErr = getString(R.string.err_fill_form);
                if (etFirstName.length() < 2)
                    etFirstName.setError(strErr);
                if (etLastName.length() < 2)
                    etLastName.setError(strErr);
                if (etHeight.length() <= 1 || !TextUtils.isDigitsOnly(etHeight.getText().toString()))
                    etHeight.setError(strErr);
                if (etWeight.length() <= 1 || !TextUtils.isDigitsOnly(etWeight.getText().toString()))
                    etWeight.setError(strErr);
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach a save skips onCreated, because the call site checks the listener for null.
        mListener = null;
    }

    /**
     * Called once after a user is saved, before the sheet dismisses.
     */
    public interface ItemClickListener {
        void onCreated();
    }
}
