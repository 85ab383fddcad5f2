/*
 * Shows a confirmation sheet for a destructive step and then carries it out. The integer type
 * picks the step: delete one record, one user with its records and image, every user, one user's
 * records, or wipe the local database and the app's external folders. Types 4 and 5 only notify
 * the listener. The user confirms by dragging the seek bar past 98, which calls manageRemove with
 * the server checkbox state. When the box is checked, remove_fromServer sends the prepared request
 * first, and only a successful reply with a token and no error message leads to the same local
 * deletion. Each local path ends with onVerify on the listener and dismiss.
 */
package com.britetra.vertex.Fragment.DF_BottomSheet;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.britetra.vertex.Connection.models.login.RegisterModel;
import com.britetra.vertex.Connection.network.Provider;
import com.britetra.vertex.Connection.network.Service;
import com.britetra.vertex.R;
import com.britetra.vertex.Utility.BSN_Application;
import com.britetra.vertex.Utility.Room.AppDatabase;
import com.britetra.vertex.Utility.Room.entities.recordEntity;
import com.britetra.vertex.Utility.Room.entities.userEntity;
import com.britetra.vertex.Utility.SwipeSeekBar;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class remove_df extends BottomSheetDialogFragment {

    public static final String TAG = "remove_dialogFragment";
    /**
     * type drives both switches (0 record, 1 user, 2 all users, 3 a user's records, 4 SD, 5 USB, 6
     * database). id is a record id for type 0 and a user id for types 1 and 3, and is not read
     * otherwise.
     */
    private int type ,id ;
    private ItemClickListener mListener;
    /**
     * Its checked state decides whether the server is asked first. It is hidden for types or rows
     * that have no server copy.
     */
    private AppCompatCheckBox remove_fromServer ;
    /**
     * These two swap visibility while a server request runs: mLoading is shown and mMain hidden,
     * and each reply swaps them back unless the sheet is closing.
     */
    private LinearLayout mLoading,mMain ;
    private Context mContext ;
    /**
     * Stays null for types 4 to 6 and for a record or user without a sync id. Those are the cases
     * where the checkbox is hidden.
     */
    private Call<RegisterModel>    mCall ;
    private AppDatabase db ;
    private Service mTService;
    public remove_df(Context context , int type ,int id , ItemClickListener mListener) {
        this.mListener = mListener;
        this.mContext = context;
        this.type = type ;
        this.id = id ;
    }

    /** The system re-creates a shown sheet with this, without the caller's values: onCreate then closes it. */
    public remove_df() {
        this(null, 0, 0, null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mContext == null) dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_remove, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The database and service are fetched here rather than in the constructor, so the
        // branches below and every remove method need onViewCreated to have run first.
        db = BSN_Application.getDB();
        mTService = new Provider().getTService();

        SwipeSeekBar mSeekBar = view.findViewById(R.id.seekBar);
        TextView mTitle = view.findViewById(R.id.title) ;
        TextView desc = view.findViewById(R.id.desc) ;
        remove_fromServer = view.findViewById(R.id.chk_server);
        mLoading = view.findViewById(R.id.loading_ll);
        mMain = view.findViewById(R.id.main_ll);
        // Each type sets its texts here. Types that have a server copy also build mCall once.
        // remove_fromServer sends a clone of it and keeps the clone in mCall, so the same request
        // can be retried after a failure and onDetach cancels the one that runs.
        switch (type) {
             case 0: // for record remove
                 mTitle.setText(R.string.alarm_remove_record_title);
                 desc.setText(R.string.alarm_remove_record_desc);
                 // The row is dereferenced right away, so id must name an existing record. An
                 // empty sync id means there is no server copy, so the checkbox is hidden and no
                 // request is built.
                 recordEntity record = db.recordDao().getRecordById(id);
                 if(TextUtils.isEmpty(record.getSync_id())){
                     remove_fromServer.setVisibility(View.GONE);
                 }else{
                    mCall = mTService.removeData(db.sysDao().getToken(), record.getSync_userId() , record.getSync_id());
                 }
                 break ;
            case 1: // for user remove
                mTitle.setText(R.string.alarm_remove_user_title);
                desc.setText(R.string.alarm_remove_user_desc);
                // Same rule as type 0, keyed on the user's sync user id instead of a record sync
                // id.
                userEntity user = db.userDao().getUser(id);
                if(TextUtils.isEmpty(user.getSync_userId())){
                    remove_fromServer.setVisibility(View.GONE);
                }else {
                    mCall = mTService.removeUser(db.sysDao().getToken(), user.getSync_userId());
                }
                break;
            case 2: // for users list remove
                mTitle.setText(R.string.alarm_remove_user_all_title);
                desc.setText(R.string.alarm_remove_user_all_desc);
                // Type 2 always builds the request and leaves the checkbox as the layout defines
                // it.
                mCall = mTService.removeUser_all(db.sysDao().getToken(),true);
                break;
            case 3: // for user records remove
                mTitle.setText(R.string.alarm_remove_user_records_title);
                desc.setText(R.string.alarm_remove_user_records_desc);
                // Type 3 forces the checkbox visible and builds the request from the sync user id
                // of the user given by id.
                remove_fromServer.setVisibility(View.VISIBLE);
                mCall = mTService.removeData_all(db.sysDao().getToken(),db.userDao().getUser(id).getSync_userId(),true);
                break ;
            case 4: // for sd format remove
                 mTitle.setText(R.string.alarm_sd_format_title);
                 desc.setText(R.string.alarm_sd_format_desc);
                // The storage and database types have no server side, so the checkbox is hidden.
                remove_fromServer.setVisibility(View.GONE);
                 break;
             case 5: // for usb format remove
                 mTitle.setText(R.string.alarm_usb_format_title);
                 desc.setText(R.string.alarm_usb_format_desc);
                 remove_fromServer.setVisibility(View.GONE);
                 break;
            case 6: // for db format remove
                mTitle.setText(R.string.alarm_db_format_title);
                desc.setText(R.string.alarm_db_format_desc);
                remove_fromServer.setVisibility(View.GONE);
                break;
        }
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only a drag released above 98 confirms. For example, releasing at 99 snaps the
                // bar to 100, locks the dialog and runs manageRemove, while releasing at 60 does
                // nothing.
                if(seekBar.getProgress() > 98){
                    mSeekBar.setProgress(100);
                    getDialog().setCancelable(false);
                    manageRemove(remove_fromServer.isChecked());
                }
                // This runs after manageRemove as well, so the bar is back at zero when the main
                // view returns after a failed request.
                mSeekBar.setProgress(0);
            }
        });
    }

    /**
     * state true sends types 0 to 3 through the server first, and types 4 to 6 ignore it. The
     * server callback calls this again with false, so the local branch then runs.
     */
    private void  manageRemove(boolean state){
        switch (type) {
            case 0: // for record remove
                remove_record(state);
                break ;
            case 1: // for user remove
                remove_user(state);
                break;
            case 2: // for users list remove
                remove_user_list(state);
                break;
            case 3: // for user records remove
                remove_userRecords(state);
                break ;
            case 4: // for sd format remove
            case 5: // for usb format remove
                remove_storage();
                break;
            case 6: // for db format remove
                remove_db();
                break;
        }
    }
    /**
     * Deletes each record row of the user together with its raw file, then the user's image in the
     * "Users" folder, then the user row. The raw file's folder comes from record_imported: 1 gives
     * Imported, 2 gives Synced, and any other value gives RAW. For example, imported 2 with raw
     * "a.bin" resolves to Synced/a.bin.
     */
    private void removeUser(int userId){
        List<recordEntity> recordList = db.recordDao().getAllRecordsByUserid(userId);
        String ImgName = db.userDao().getUserImg(userId);
        boolean hasImg = false;
        if(ImgName != null){
            hasImg = true;
        }
        for(int i = 0 ; i < recordList.size() ; i ++){
            Log.e("remove record", "raw =>"+recordList.get(i).getRaw());
            if(recordList.get(i).getRaw() != null){
                String EXTERNAL_FILES = "RAW";
                if(recordList.get(i).getRecord_imported() == 1){
                    EXTERNAL_FILES = "Imported";
                }
                if(recordList.get(i).getRecord_imported() == 2){
                    EXTERNAL_FILES = "Synced";
                }
                File file = new File(mContext.getExternalFilesDir(EXTERNAL_FILES),recordList.get(i).getRaw());
                // A missing file is skipped. The delete result is not checked, so the row below is
                // removed either way.
                if(file.exists()){
                    file.delete();
                }
            }
            db.recordDao().deleteByID(recordList.get(i).getId());
        }
        if(hasImg){
            File imgFile = new File(mContext.getExternalFilesDir("Users"),ImgName);
            if(imgFile.exists()){
                imgFile.delete();
            }
        }
        db.userDao().deleteUser(userId);
    }

     /**
      * status true defers all deletion to the server reply. Otherwise the user is removed locally
      * and the sheet closes.
      */
     private void remove_user(boolean status){
        if(status){
            remove_fromServer();
        }else {
            removeUser(id);
            if(mListener != null){
                mListener.onVerify();
            }
            dismiss();
        }
     }

    private void remove_user_list(boolean status){
        if(status){
            remove_fromServer();
        }else {
            // Every user goes through removeUser, so their records, raw files and images are
            // removed as well.
            List<userEntity> users = db.userDao().getAll();
            for (int i=0 ; i < users.size(); i++){
                removeUser(users.get(i).getId());
            }
             if(mListener != null){
                 mListener.onVerify();
             }
             dismiss();
        }
    }
    private void remove_userRecords(boolean status){
        if(status){
            remove_fromServer();
        }else{
            // Deletes the records and raw files of user id but keeps the user row itself. The
            // folder is chosen by the same record_imported rule as in removeUser.
            List<recordEntity> records = db.recordDao().getAllRecordsByUserid(id);
            for(int i = 0 ; i < records.size() ; i ++){
                Log.e("remove record", "raw =>"+records.get(i).getRaw()+" | type(live 0): "+records.get(i).getRecord_type());
                if(records.get(i).getRaw() != null) {
                    String EXTERNAL_FILES = "RAW";
                    if(records.get(i).getRecord_imported() == 1){
                        EXTERNAL_FILES = "Imported";
                    }
                    if(records.get(i).getRecord_imported() == 2){
                        EXTERNAL_FILES = "Synced";
                    }
                    File file = new File(mContext.getExternalFilesDir(EXTERNAL_FILES), records.get(i).getRaw());
                    if (file.exists()) {
                        file.delete();
                    }
                }
                db.recordDao().deleteByID(records.get(i).getId());
            }
            if(mListener != null){
                mListener.onVerify();
            }
            dismiss();
        }
    }
    private void remove_record(boolean status){
        if(status){
            remove_fromServer();
        }else{
            // The record is read before its row is deleted so that its raw name and folder are
            // still known. A null record skips the file step.
            recordEntity record = db.recordDao().getRecordById(id);
            db.recordDao().deleteByID(id);
            if(record != null && record.getRaw() != null){
                String EXTERNAL_FILES = "RAW";
                if(record.getRecord_imported() == 1){
                    EXTERNAL_FILES = "Imported";
                }
                if(record.getRecord_imported() == 2){
                    EXTERNAL_FILES = "Synced";
                }
                File file = new File(mContext.getExternalFilesDir(EXTERNAL_FILES),record.getRaw());
                if(file.exists()){
                    file.delete();
                }
            }
            if(mListener != null){
                mListener.onVerify();
            }
            dismiss();
        }
    }
    /**
     * No local work happens here. Only the listener is told, and it does the storage formatting.
     */
    private void remove_storage(){
        if(mListener != null){
            mListener.onVerify();
        }
        dismiss();
    }
    private void remove_db(){
        // Clears the user and record tables, then deletes every external files folder the context
        // reports, one per storage volume, and finally clears the sys table. An IOException on one
        // folder is logged and the loop moves on to the next.
        db.userDao().deleteAll();
        db.recordDao().deleteAll();
        File[] storageRoots = mContext.getExternalFilesDirs(null);
        if (storageRoots != null) {
            for (File file : storageRoots) {
                try {
                    FileUtils.deleteDirectory(file);
                    Log.e(TAG,file.getName()+" => cleared");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        db.sysDao().clear();
        if(mListener != null){
            mListener.onVerify();
        }
        dismiss();
    }
    /**
     * Checks for a missing dialog so it can be called from the network callbacks.
     */
    private void dialogCancelable(boolean state){
      if(getDialog() != null){
          getDialog().setCancelable(state);
      }
    }
    private void remove_fromServer(){
        dialogCancelable(false);
        // Hiding mMain also hides the seek bar, so no second confirm can start while this request
        // runs.
        mLoading.setVisibility(View.VISIBLE);
        mMain.setVisibility(View.GONE);
        mCall = mCall.clone();
        mCall.enqueue(new Callback<RegisterModel>() {
            @Override
            public void onResponse(Call<RegisterModel> call, Response<RegisterModel> response) {
                // Any HTTP reply unlocks the dialog again, whether it succeeded or not.
                dialogCancelable(true);
                if(response.isSuccessful()){
                    // An empty token is only logged. The main view comes back and nothing is
                    // deleted locally.
                    if(TextUtils.isEmpty(response.body().getToken())){
                        Log.e(TAG,"getToken() is empty");
                        mMain.setVisibility(View.VISIBLE);
                        mLoading.setVisibility(View.GONE);
                    }else {
                        // The returned token is stored before the error message is checked, so a
                        // renewed token is kept even when the server reports an error.
                        db.sysDao().setToken(response.body().getToken());
                        if(TextUtils.isEmpty(response.body().getError_msg())){
                            // This runs the same local deletion as an unchecked box, which ends
                            // with onVerify and dismiss.
                            manageRemove(false);
                        }else{
                            Toast.makeText(mContext,response.body().getError_msg(),Toast.LENGTH_SHORT).show();
                            mMain.setVisibility(View.VISIBLE);
                            mLoading.setVisibility(View.GONE);
                        }
                    }
                }else{
                    // A non-success status restores the main view, so the user can confirm again
                    // and send a fresh clone of mCall.
                    mMain.setVisibility(View.VISIBLE);
                    mLoading.setVisibility(View.GONE);
                    Toast.makeText(mContext,getString(R.string.network_api_error),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<RegisterModel> call, Throwable t) {
                // A call cancelled by onDetach skips the UI work, because the sheet is being torn
                // down.
                if (!call.isCanceled()) {
                    dialogCancelable(true);
                    mMain.setVisibility(View.VISIBLE);
                    mLoading.setVisibility(View.GONE);
                    Toast.makeText(mContext,getString(R.string.network_internet_error),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the listener and cancelling the running call keeps a late reply from calling
        // onVerify or deleting data after the sheet is gone.
        mListener = null ;
        if(mCall != null) {
            mCall.cancel();
        }
    }
    /**
     * onVerify fires once a confirmed action has finished locally.
     */
    public interface ItemClickListener{
        void onVerify();
    }
}
