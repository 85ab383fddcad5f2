/*
 * Validates the typed mail and password, compares the mail with the one stored in the sys table,
 * and then either sends a Retrofit login request or offers a dialog that clears the stored login.
 * A successful response with a non-empty token is saved through setLogin, MainActivity is started
 * and the host activity is finished. Every other outcome dismisses the loading dialog and shows a
 * snack message.
 */
package com.britetra.vertex.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.britetra.vertex.Activity.MainActivity;
import com.britetra.vertex.Connection.models.login.LoginModel;
import com.britetra.vertex.Connection.models.sys.DeviceModel;
import com.britetra.vertex.Connection.network.Provider;
import com.britetra.vertex.Connection.network.Service;
import com.britetra.vertex.Fragment.DF_BottomSheet.remove_df;
import com.britetra.vertex.R;
import com.britetra.vertex.Utility.PreferenceTools;
import com.britetra.vertex.Utility.Room.AppDatabase;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class login_fragment extends Fragment {


    private EditText et_password;
    private EditText et_mail;
    private TextView btn_login;
    private LinearLayout btn_register;

    private PreferenceTools mPref;
    private AppDatabase db;
    //--------------------
    private Service mTService;
    /**
     * Kept across onCreateView calls; initViews looks up its widgets in it.
     */
    View view;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        try {
            view = inflater.inflate(R.layout.fragment_login, container, false);

        } catch (InflateException e) {
            Log.e("AcmeDevices", "onCreateView: " + e.getMessage());
        }

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mPref = new PreferenceTools(getContext());
        db = AppDatabase.getInstance(getContext());
        initViews();
    }


    private void initViews() {
        et_mail = view.findViewById(R.id.et_mail);
        et_password = view.findViewById(R.id.et_password);
        btn_register = view.findViewById(R.id.btn_register);
        btn_login = view.findViewById(R.id.btn_login);

        btn_register.setOnClickListener(v -> {
            // Replaces the fm_body container with the register screen and adds a "register"
            // back-stack entry, so Back returns here.
            getFragmentManager().beginTransaction().replace(R.id.fm_body, new register_fragment()).addToBackStack("register").commit();
        });

        btn_login.setOnClickListener(v -> {
            PreferenceTools.hideKeyboardFrom(getContext(), view);
            String mail = et_mail.getText().toString();
            String pass = et_password.getText().toString();

            // Mail must pass validation rule 6, and the password needs at least 4 characters; for
            // example, "abc" fails with length 3.
            if (!mail.isEmpty() && PreferenceTools.validation(mail, 6) && !pass.isEmpty() && pass.length() >= 4) {
                // The login goes ahead when there is no stored mail or it matches the typed one. A
                // different stored mail instead opens remove_df, whose action blanks the stored
                // login fields.
                if (db.sysDao().getMail() == null || db.sysDao().getMail().isEmpty() || mail.equals(db.sysDao().getMail())) {
                    // Loading dialog 8 is dismissed with dialogLoading(0, null) in both network
                    // callbacks.
                    mPref.dialogLoading(8, null);
                    loginProcess(mail, pass);
                } else {
                    //==============================if mail is different
                    new remove_df(getContext(), 6, 0,
                            () -> db.sysDao().setLogin(false, "", "", "", "", "", "", "")).show(getFragmentManager(), "remove_dialogFragment");
                }
            } else {
                String err = getString(R.string.err_fill_form);

                // Each check runs on its own, so both fields can be marked in one attempt.
                if (et_password.length() < 4)
                    et_password.setError(err);
                if (!PreferenceTools.validation(mail, 6))
                    et_mail.setError(err);
            }
        });
    }


    private void loginProcess(String username, String pass) {
        // A fresh service is obtained from Provider on every attempt.
        mTService = new Provider().getTService();
        DeviceModel deviceInfo = mPref.getDevice();
        // Sends the credentials together with the manufacturer, model and device id taken from the
        // preferences.
        Call<LoginModel> call = mTService.Login(username, pass, deviceInfo.getManufacturer(), deviceInfo.getModel(), deviceInfo.getDeviceId());
        call.enqueue(new Callback<LoginModel>() {
            @Override
            public void onResponse(@NonNull Call<LoginModel> call, @NonNull Response<LoginModel> response) {
                mPref.dialogLoading(0, null);
                if (response.isSuccessful()) {
                    // An HTTP success with an empty token counts as a rejected login, and the
                    // server's error message is shown.
                    if (!TextUtils.isEmpty(response.body().getToken())) {
                        LoginModel data = response.body();
                        // The typed mail is stored with the profile, since setLogin reads it back
                        // from data.
                        data.setMail(username);
                        //=========================================================set token & go to main
                        db.sysDao().setLogin(true, data.getToken(), data.getFirstName(), data.getLastName(), data.getInstitute(), data.getBio(), data.getMobile_number(), data.getMail());
                        startActivity(new Intent(getActivity(), MainActivity.class));
                        // Finishing the host activity keeps Back from returning to the login
                        // screen.
                        getActivity().finish();
                    } else {
                        //======================================error handling
                        mPref.SnackMSG(response.body().getError_msg(), 1);
                    }
                } else
                    mPref.SnackMSG(getString(R.string.network_api_error), 1);

            }

            @Override
            public void onFailure(@NonNull Call<LoginModel> call, @NonNull Throwable t) {
                mPref.dialogLoading(0, null);
                // Transport failures get the internet error message, as opposed to the API error
                // shown for non-2xx responses.
                mPref.SnackMSG(getString(R.string.network_internet_error), 1);
            }
        });
    }
}
