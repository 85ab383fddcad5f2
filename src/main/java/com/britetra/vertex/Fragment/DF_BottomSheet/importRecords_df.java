/*
 * Bottom sheet with two import choices. The listener receives R.id.btn_imu or R.id.btn_goniometer.
 */
package com.britetra.vertex.Fragment.DF_BottomSheet;

import android.content.Context;

import com.britetra.vertex.R;

/**
 * Kind of records to import from the server: IMU records or goniometer results.
 */
public class importRecords_df extends buttons_df {

    public importRecords_df(Context context, ItemClickListener mListener) {
        // Both ids must exist in sheet_import_records, since buttons_df looks each one up in it.
        super(R.layout.sheet_import_records, mListener, R.id.btn_imu, R.id.btn_goniometer);
    }

    /** The system re-creates a shown sheet with this, without the caller's listener: buttons_df then closes it. */
    public importRecords_df() {
        this(null, null);
    }
}
