/*
 * Edits the signed-in user's profile in a full-screen dialog. Fields are filled from the
 * preference row of the local database, checked on save, and sent to the server with the stored
 * token. Only a reply that carries a token and no error message writes the new values back to that
 * row, notifies the listener and closes the dialog. A reply without a token logs the user out and
 * restarts at the splash screen, the same route the logout button takes directly. The database and
 * preference helper come from MainActivity statics when the view is created, so MainActivity must
 * have set them up first.
 */
package com.britetra.vertex.Fragment.DF;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.britetra.vertex.Activity.MainActivity;
import com.britetra.vertex.Activity.SplashScreenActivity;
import com.britetra.vertex.Connection.models.login.RegisterModel;
import com.britetra.vertex.Connection.network.Provider;
import com.britetra.vertex.Connection.network.Service;
import com.britetra.vertex.R;
import com.britetra.vertex.Utility.PreferenceTools;
import com.britetra.vertex.Utility.Room.AppDatabase;
import com.britetra.vertex.Utility.Room.entities.sysEntity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class profile_df extends DialogFragment {

    /**
     * Used for toasts, the keyboard helper and relaunching the splash screen; it is cast to
     * Activity when the server returns no token, so callers must pass an Activity.
     */
    private Context mContext;
    private EditText et_firstname,et_lastname,et_institute,et_bio,et_mobile,et_mail,et_password_old,et_password_new1,et_password_new2;
    private ProfileChangeListener mListener;
    private AppDatabase db;
    private PreferenceTools mPreferenceTools;
    private Service mTService;
    /**
     * Filled from the fields on each save tap and then passed on as arguments; mail is never read
     * back from its field, so the address is shown but not sent.
     */
    private String first_name,last_name,institute,bio,mobile,mail,password_old,password_new1,password_new2;
    public interface ProfileChangeListener {
        void onChange();
    }
    public static final String TAG = "profile_dialogFragment";
    public profile_df(Context context, ProfileChangeListener mListener) {
        this.mListener = mListener;
        mContext = context;
    }

    /** The system re-creates a shown dialog with this, without the caller's values: onCreate then closes it. */
    public profile_df() {
        this(null, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mContext == null) dismiss();
        setStyle(STYLE_NORMAL, R.style.AppTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.df_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        db = MainActivity.getDb();
        mPreferenceTools = MainActivity.getPrefTools();
        // Assumes the preference row exists; its values prefill every field except the three
        // password fields, which start empty.
        sysEntity preference_info = db.sysDao().getPreference();

        et_firstname =view.findViewById(R.id.et_firstname);
        et_lastname  = view.findViewById(R.id.et_lastname);
        et_institute =view.findViewById(R.id.et_institute);
        et_bio       = view.findViewById(R.id.et_bio);
        et_mobile    =view.findViewById(R.id.et_mobile);
        et_mail      =view.findViewById(R.id.et_mail);
        et_password_old=view.findViewById(R.id.et_password_old);
        et_password_new1=view.findViewById(R.id.et_password_new1);
        et_password_new2=view.findViewById(R.id.et_password_new2);

        et_firstname.setText(preference_info.getUser_first_name());
        et_lastname.setText(preference_info.getUser_last_name());
        et_institute.setText(preference_info.getUser_institute());
        et_bio.setText(preference_info.getUser_biography());
        et_mail.setText(preference_info.getUser_mail());
        et_mobile.setText(preference_info.getUser_mobile());

        // Clears the stored login, then finishes the host activity before starting the splash
        // screen, so back navigation cannot return here; the two logs show the stored mail before
        // and after the logout.
        view.findViewById(R.id.btn_logout).setOnClickListener(v->{
            //logout
            Log.e(TAG, "getMail: "+db.sysDao().getMail() );
            db.sysDao().setLogout();
            Log.e(TAG, "getMail: "+db.sysDao().getMail() );
            getActivity().finish();
            startActivity(new Intent(getActivity(), SplashScreenActivity.class));
        });

        view.findViewById(R.id.btn_close).setOnClickListener(v-> dismiss());
        view.findViewById(R.id.btn_save).setOnClickListener(v->{
            PreferenceTools.hideKeyboardFrom(mContext, view);
             first_name=et_firstname.getText().toString();
             last_name=et_lastname.getText().toString();
             institute=et_institute.getText().toString();
             bio=et_bio.getText().toString();
             mobile=et_mobile.getText().toString();
             password_old=et_password_old.getText().toString();
             password_new1=et_password_new1.getText().toString();
             password_new2=et_password_new2.getText().toString();

            // Saves only when both names and the institute have at least two characters, the
            // mobile has exactly 11 and passes the helper check, and the passwords are either all
            // empty (no password change) or all at least six long with both new ones equal. For
            // example, old "secret1" with new "abc123" twice passes, while an empty old password
            // with filled new ones fails.
            if ((first_name.length()>1 && last_name.length()>1 && institute.length()>1 && mobile.length()==11 && PreferenceTools.validation(mobile,7))
                    && (
                    (password_old.isEmpty() && password_new1.isEmpty() && password_new2.isEmpty()) ||
                            (password_old.length()>5 &&password_new1.length()>5 && password_new2.length()>5 && password_new1.equals(password_new2))
            )){
                //TODO:check for password old and new be same if and
                MainActivity.getPrefTools().dialogLoading(View.GONE,null);
                updateData_Process(first_name,last_name,institute,bio,mobile,password_old,password_new1);
            }else {
                // Each failing rule marks its own field, so several errors can show at once.
                String err_msg = getString(R.string.err_fill_form);
                if (first_name.length()<2){et_firstname.setError(err_msg);}
                if (last_name.length()<2){et_lastname.setError(err_msg);}
                if (institute.length()<2){et_institute.setError(err_msg);}
                // With a current password given, the else-if chain flags only the first problem:
                // old "abc" with new "abc123" and "abc124" marks just the old field.
                if (!password_old.isEmpty()) {
                    if (password_old.length() < 6) {///password must be at least 6 characters
                        et_password_old.setError("Password must be at least 6 characters");}
                    else if (password_new1.length()< 6) {
                        et_password_new1.setError("Password must be at least 6 characters");}
                    else if (password_new2.length()< 6) {
                        et_password_new2.setError("Password must be at least 6 characters");}
                    else if (!password_new1.equals(password_new2)) {
                        et_password_new1.setError("New passwords aren't match");
                        et_password_new2.setError("New passwords aren't match");}
                }else {
                    // With no current password, any new password demands one, and the chain then
                    // checks length before match; entering only new1 "abc123" marks the old field
                    // as required and both new fields as mismatched, because new2 is empty.
                    if (!password_new1.isEmpty() ||  !password_new2.isEmpty()) {
                        et_password_old.setError("If you want change password, Current Password is required");}
                    if ((!password_new1.isEmpty())&& (password_new1.length()< 6)) {
                        et_password_new1.setError("Password must be at least 6 characters");}
                    else if ((!password_new2.isEmpty())&&(password_new2.length()< 6)) {
                        et_password_new2.setError("Password must be at least 6 characters");}
                    else if (!password_new1.equals(password_new2)) {
                        et_password_new1.setError("New passwords aren't match");
                        et_password_new2.setError("New passwords aren't match");}
                }
                // The helper check runs second, so its message replaces the length message on the
                // same field when both fail.
                if (mobile.length()!=11){et_mobile.setError("Mobile number must be 11 characters");}
                if (!PreferenceTools.validation(mobile,7)){et_mobile.setError(err_msg);}
            }

        });

    }

    /**
     * Parameters shadow the fields of the same names; only one new password is sent because its
     * repeat was already checked for equality. A fresh service is built on every save.
     */
    private void updateData_Process(String first_name, String last_name, String institute, String bio, String mobile, String password_old, String password_new) {
        mTService = new Provider().getTService();
        String token = db.sysDao().getToken();
        mTService.updateMainUser(token,first_name,last_name,institute,bio,mobile,password_old,password_new).enqueue(new Callback<RegisterModel>() {
            @Override
            public void onResponse(Call<RegisterModel> call, Response<RegisterModel> response) {
                 // The loading helper is reset first in both callbacks, whatever the outcome.
                 mPreferenceTools.dialogLoading(0,null);
                if (response.isSuccessful()) {
                    // An empty token in a successful reply is treated as a lost session: the login
                    // is cleared and the app restarts at the splash screen.
                    if (!TextUtils.isEmpty(response.body().getToken())) {
                        if (TextUtils.isEmpty(response.body().getError_msg())) {
                            // Only the five edited values are written locally; passwords are not
                            // stored.
                            db.sysDao().updateUser(first_name,last_name,institute,bio,mobile);
                            Toast.makeText(mContext, response.body().getSuccess_msg(), Toast.LENGTH_SHORT).show();
                            if (mListener != null) { mListener.onChange(); }
                            // The reply may arrive after the dialog has closed, so dismiss runs
                            // only while it is still added; by then onDetach has also cleared the
                            // listener.
                            if (isAdded()) dismiss();

                        } else {
                            Toast.makeText(mContext, response.body().getError_msg(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        db.sysDao().setLogout();
                        ((Activity) mContext).finish();
                        mContext.startActivity(new Intent(mContext, SplashScreenActivity.class));
                    }

                }else {
                    // A non-2xx status; a transport failure goes to onFailure instead.
                    Toast.makeText(mContext, mContext.getString(R.string.network_api_error), Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(Call<RegisterModel> call, Throwable t) {
                mPreferenceTools.dialogLoading(0,null);
                Toast.makeText(mContext, mContext.getString(R.string.network_internet_error), Toast.LENGTH_SHORT).show();

            }


        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the listener so a late server reply cannot call back into a host that is gone.
        mListener = null;
    }

}
