/*
 * Offers a sheet of report actions where each button click hands its view id to the listener and
 * then dismisses. type 1 inflates the goniometer layout with upload, edit and delete only. Any
 * other type also wires trim and share, and labels share with the size of file.
 */
package com.britetra.vertex.Fragment.DF_BottomSheet;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.britetra.vertex.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.io.File;

public class report_df extends BottomSheetDialogFragment implements View.OnClickListener  {

    public static final String TAG = "report_dialogFragment";
    /**
     * type only picks the layout and which buttons are wired, and file only feeds the share
     * label's size text.
     */
    private int type;
    private File file;
    private ItemClickListener mListener;
    private Context mContext ;

    public report_df(Context context , int type ,File file , ItemClickListener mListener) {
        this.mListener = mListener;
        this.type = type ;
        this.mContext = context;
        this.file = file;
    }

    /** The system re-creates a shown sheet with this, without the caller's values: onCreate then closes it. */
    public report_df() {
        this(null, 0, null, null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mContext == null) dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
       // Type 1 uses the goniometer layout. That layout has no trim or share buttons, so those are
       // wired only for other types.
       if(type == 1){
           return inflater.inflate(R.layout.dialog_report_goniometer, container, false);
       }
        return inflater.inflate(R.layout.dialog_report, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.btn_upload).setOnClickListener(this);
        view.findViewById(R.id.btn_edit).setOnClickListener(this);
        view.findViewById(R.id.btn_delete).setOnClickListener(this);

        if(type != 1){
            view.findViewById(R.id.btn_trim).setOnClickListener(this);
            view.findViewById(R.id.btn_share).setOnClickListener(this);
            TextView mShare = view.findViewById(R.id.btn_share);
            if(file != null && file.exists()){
                // The division is done in long arithmetic, so whole kilobytes are kept. For
                // example, 3,500,000 bytes gives 3417 KB, which is 1024 or more, so the MB format
                // shows 3417/1024, about 3.34.
                double fileSize = file.length()/1024L;
                if(fileSize < 1024){
                    mShare.setText(String.format(mContext.getString(R.string.share_size_kb), fileSize));
                }else {
                    mShare.setText(String.format(mContext.getString(R.string.share_size_mb), fileSize/1024));
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The listener gets the raw view id and decides the action. The sheet closes on every
        // click, even with no listener.
        if(mListener != null){
            mListener.onItemClick(v.getId());
        }
        dismiss();
    }
    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the listener stops a click that arrives during teardown from reaching the old
        // caller.
        mListener = null ;
    }
    public interface ItemClickListener{
        void onItemClick(int viewID);
    }
}
