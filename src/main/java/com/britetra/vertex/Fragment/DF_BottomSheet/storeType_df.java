/*
 * Lets the user pick SD or USB storage, with type 1 meaning SD and 2 meaning USB. onViewCreated
 * highlights the choice passed to the constructor by coloring its title and checking its radio
 * button, and any other type leaves both unselected. A tap on either row updates the highlight and
 * radio buttons, stores the new type and reports it to the listener at once. The dismiss follows
 * 250 ms later so the new check is seen.
 */
package com.britetra.vertex.Fragment.DF_BottomSheet;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.ContextCompat;

import com.britetra.vertex.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class storeType_df extends BottomSheetDialogFragment implements View.OnClickListener {

    public static final String TAG = "storeType_dialogFragment";
    /**
     * Holds the current choice. It starts from the constructor value and is overwritten by each
     * row tap before it is reported.
     */
    private int type;
    private ItemClickListener mListener;
    private LinearLayout mSD,mUSB;
    private AppCompatRadioButton check_sd ,check_usb ;
    private TextView mTitle_sd,mTitle_usb;
    /**
     * A Handler built without a looper argument binds to the looper of the thread that constructs
     * the fragment. It is used only to delay the dismiss.
     */
    private Handler mHandler = new Handler() ;
    private Context mContext ;
    public storeType_df(Context context , int type , ItemClickListener mListener) {
        this.mListener = mListener;
        this.mContext = context;
        this.type = type ;
    }

    /** The system re-creates a shown sheet with this, without the caller's values: onCreate then closes it. */
    public storeType_df() {
        this(null, 0, null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mContext == null) dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_store_type, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        check_sd = view.findViewById(R.id.check_sd);
        check_usb = view.findViewById(R.id.check_usb);

        mTitle_sd = view.findViewById(R.id.title_sd);
        mTitle_usb = view.findViewById(R.id.title_usb);

        mSD = view.findViewById(R.id.ll_sd);
        mUSB = view.findViewById(R.id.ll_usb);

        mSD.setOnClickListener(this);
        mUSB.setOnClickListener(this);

        // The selected row gets the textTitle color and the other row textDesc. Only the selected
        // radio button is set, because both start unchecked from the layout.
        if(type == 1){
            mTitle_sd.setTextColor(ContextCompat.getColor(mContext,R.color.textTitle));
            mTitle_usb.setTextColor(ContextCompat.getColor(mContext,R.color.textDesc));
            check_sd.setChecked(true);
        }else if(type == 2){
            mTitle_sd.setTextColor(ContextCompat.getColor(mContext,R.color.textDesc));
            mTitle_usb.setTextColor(ContextCompat.getColor(mContext,R.color.textTitle));
            check_usb.setChecked(true);
        }

    }

    @Override
    public void onClick(View v) {
        // Both radio buttons are set on each tap, so exactly one stays checked even though they
        // sit in separate rows.
        switch (v.getId()){
            case R.id.ll_sd:
                mTitle_sd.setTextColor(ContextCompat.getColor(mContext,R.color.textTitle));
                mTitle_usb.setTextColor(ContextCompat.getColor(mContext,R.color.textDesc));
                check_sd.setChecked(true);
                check_usb.setChecked(false);
                type = 1 ;
                break;
            case R.id.ll_usb:
                mTitle_sd.setTextColor(ContextCompat.getColor(mContext,R.color.textDesc));
                mTitle_usb.setTextColor(ContextCompat.getColor(mContext,R.color.textTitle));
                check_sd.setChecked(false);
                check_usb.setChecked(true);
                type = 2 ;
                break;
        }
        // The listener hears the choice right away. Only the dismiss waits.
        if(mListener != null){
            mListener.onItemClick(type);
        }
        // The 250 ms delay lets the new check and colors show before the sheet closes.
        mHandler.postDelayed(() -> dismiss(), 250);
    }
    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the listener keeps a detached sheet from reporting to its old caller.
        mListener = null ;
    }
    public interface ItemClickListener{
        void onItemClick(int type);
    }
}
