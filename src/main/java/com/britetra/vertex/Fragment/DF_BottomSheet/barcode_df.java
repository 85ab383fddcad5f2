/*
 * Shows a camera scanner in a bottom sheet and hands the listener a scanned serial string, or null
 * if the button is pressed. onViewCreated builds a CaptureManager over the scanner view and starts
 * continuous decoding with the callback field. The sheet's resume, pause and save-state callbacks
 * are forwarded to that manager, so they rely on onViewCreated having run first.
 */
package com.britetra.vertex.Fragment.DF_BottomSheet;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.britetra.vertex.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.ViewfinderView;

import java.util.List;

public class barcode_df extends BottomSheetDialogFragment {
    public static final String TAG = "barcode_dialogFragment";
    private ItemClickListener mListener;
    private Context mContext;

    private DecoratedBarcodeView barcodeScannerView;
    private ViewfinderView viewfinderView;
    private CaptureManager capture;

    public barcode_df(Context context, ItemClickListener itemClickListener) {
        mListener = itemClickListener;
        mContext = context;
    }

    /** The system re-creates a shown sheet with this, without the caller's values: onCreate then closes it. */
    public barcode_df() {
        this(null, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mContext == null) dismiss();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        capture.onSaveInstanceState(outState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_barcode, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        barcodeScannerView = view.findViewById(R.id.camera);
        viewfinderView = view.findViewById(R.id.zxing_viewfinder_view);

        // The manager uses the host activity and is initialized from that activity's intent plus
        // any saved state.
        capture = new CaptureManager(getActivity(), barcodeScannerView);
        capture.initializeFromIntent(getActivity().getIntent(), savedInstanceState);

        // decodeContinuous calls the callback for each decoded code, not just the first. The
        // callback field is set at construction, so it is not null here even though it is declared
        // further down.
        barcodeScannerView.decodeContinuous(callback);
        changeMaskColor(barcodeScannerView);

        // The button reports null and closes the sheet, so the listener must accept a null serial.
        view.findViewById(R.id.btn).setOnClickListener(v -> {
            if (mListener != null)
                mListener.onItemClick(null);
            dismiss();
        });
    }

    private final BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(final BarcodeResult result) {
            Log.e(TAG, "barcodeResult: " + result.getText().length());
            // Only results longer than 16 characters count. A 17-character text is sent and closes
            // the sheet, while a 16-character one is ignored and scanning goes on.
            if (result.getText().length() > 16 && mListener != null) {
                mListener.onItemClick(result.getText());
                dismiss();
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    public void changeMaskColor(View view) {
        // Alpha 100 out of 255 makes the grey overlay about 39 percent opaque.
        int maskColor = Color.argb(100, 192, 192, 192);
        viewfinderView.setMaskColor(maskColor);
    }

    @Override
    public void onResume() {
        super.onResume();
        capture.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        capture.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (capture != null) capture.onDestroy(); // none when onCreate closed a re-created sheet
    }

    public interface ItemClickListener {
        /**
         * serial is the scanned text, or null when the user pressed the button.
         */
        void onItemClick(String serial);
    }
}
