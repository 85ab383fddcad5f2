/*
 * Runs a registration screen that collects the user's details, fills the license field from a
 * barcode dialog and checks every input when the register button is tapped. Valid input goes to
 * registerProcess, which sends the details plus device manufacturer, model and id through the
 * Register call of the service that Provider supplies. When the reply carries a non-empty token,
 * the token and entered profile are stored through the Room database and MainActivity is started.
 * PreferenceTools drives the loading dialog around the request and shows errors as snack messages.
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
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.britetra.vertex.Activity.MainActivity;
import com.britetra.vertex.Connection.models.login.RegisterModel;
import com.britetra.vertex.Connection.models.sys.DeviceModel;
import com.britetra.vertex.Connection.network.Provider;
import com.britetra.vertex.Connection.network.Service;
import com.britetra.vertex.Fragment.DF_BottomSheet.barcode_df;
import com.britetra.vertex.R;
import com.britetra.vertex.Utility.PreferenceTools;
import com.britetra.vertex.Utility.Room.AppDatabase;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class register_fragment extends Fragment {
    private TextView
            btn_register;

    private EditText
            et_firstname,
            et_lastname,
            et_mail,
            et_password,
            et_institute,
            et_bio,
            et_mobile,
            et_license;
    /**
     * Snapshot of the inputs, refreshed from the text fields on each register tap before
     * validation reads them.
     */
    private String
            first_name,
            last_name,
            mail,
            password,
            institute,
            bio,
            mobile,
            license;


    private RadioGroup
            mUser_gender;
    /**
     * Overwritten on every tap, so the true default only matters before the first one; with no
     * radio button checked it becomes false.
     */
    private boolean
            isMale = true;

    private PreferenceTools
            mPreferenceTools;

    private Service
            mTService;

    View
            view;

    public register_fragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view kept from an earlier creation is removed from its old parent before a new layout
        // is inflated into the field.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }

        // If inflation throws InflateException, the error is only logged and whatever view already
        // held, possibly null, is returned.
        try {
            view = inflater.inflate(R.layout.fragment_register, container, false);
        } catch (InflateException e) {
            Log.e("AppLog", "onCreateView: " + e.getMessage());
        }

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("AppLog", "onActivityResult: here1");

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Needs the fragment to be attached, because the activity is used for the loading dialog
        // and snack messages later.
        mPreferenceTools = new PreferenceTools(getActivity());

        btn_register = view.findViewById(R.id.btn_register);
        et_firstname = view.findViewById(R.id.et_firstname);
        et_lastname = view.findViewById(R.id.et_lastname);
        et_institute = view.findViewById(R.id.et_institute);
        et_bio = view.findViewById(R.id.et_bio);
        et_mobile = view.findViewById(R.id.et_mobile);
        et_mail = view.findViewById(R.id.et_mail);
        et_password = view.findViewById(R.id.et_password);
        et_license = view.findViewById(R.id.et_license);
        mUser_gender = view.findViewById(R.id.gender);

        // Each tap clears the field and opens the scanner dialog, so the field stays empty until
        // that dialog's callback writes the scanned license back.
        et_license.setOnClickListener(v -> {
            et_license.setText("");
            barcode_df mDialogFragment = new barcode_df(getContext(), license -> {
                Log.e("AppLog", "onClick: " + license);
                et_license.setText(license);
            });
            mDialogFragment.show(getFragmentManager(), "barcode_dialogFragment");
        });

        btn_register.setOnClickListener(v -> {
            PreferenceTools.hideKeyboardFrom(getContext(), view);
            first_name = et_firstname.getText().toString();
            last_name = et_lastname.getText().toString();
            mail = et_mail.getText().toString();
            password = et_password.getText().toString();
            institute = et_institute.getText().toString();
            bio = et_bio.getText().toString();
            mobile = et_mobile.getText().toString();
            license = et_license.getText().toString();
            isMale = mUser_gender.getCheckedRadioButtonId() == R.id.rd_male;

            // All must pass: names and institute at least 2 characters, mobile exactly 11
            // characters and accepted by validation type 7, mail non-empty and accepted by type 6,
            // password at least 6 characters, license at least 12. For example, a 10-digit mobile
            // fails here even if every other field is valid.
            if (first_name.length() > 1
                    && last_name.length() > 1
                    && institute.length() > 1
                    && mobile.length() == 11
                    && PreferenceTools.validation(mobile, 7)
                    && !mail.isEmpty()
                    && PreferenceTools.validation(mail, 6)
                    && !password.isEmpty()
                    && password.length() >= 6
                    && license.length() >= 12) {

                mPreferenceTools.dialogLoading(View.GONE, null);
                // Gender is encoded as 0 for male and 1 otherwise.
                registerProcess(first_name, last_name, institute, bio, (!isMale ? 1 : 0), mobile, mail, password, license);

            } else {

                // Each failing field gets its own error. For mobile, a failure of validation type
                // 7 replaces the length message, because the second setError call comes last.
                String err_fill_form = getString(R.string.err_fill_form);
                if (first_name.length() < 2) et_firstname.setError(err_fill_form);
                if (last_name.length() < 2) et_lastname.setError(err_fill_form);
                if (institute.length() < 2) et_institute.setError(err_fill_form);
                if (bio.length() < 2) et_bio.setError(err_fill_form);
                if (password.length() < 6) et_password.setError("Password must be at least 6 characters");
                if (!PreferenceTools.validation(mail, 6)) et_mail.setError(err_fill_form);
                if (mobile.length() != 11) et_mobile.setError("Mobile number must be 11 characters");
                if (!PreferenceTools.validation(mobile, 7)) et_mobile.setError(err_fill_form);
                if (license.length() < 12) et_license.setError("Please scan License");
            }
        });
    }


    /**
     * The callback reads these parameters, not the same-named fields, so later edits to the form
     * cannot change what is stored after the reply.
     */
    private void registerProcess(String first_name, String last_name, String institute, String bio, int gender, String mobile, final String mail, String password, String license) {
        mTService = new Provider().getTService();

        DeviceModel deviceModel = mPreferenceTools.getDevice();

        // The password is passed in two consecutive argument positions of Register.
        Call<RegisterModel> call = mTService.Register(
                first_name,
                last_name,
                institute,
                bio,
                gender,
                password,
                password,
                mobile,
                mail,
                license,
                deviceModel.getManufacturer(),
                deviceModel.getModel(),
                deviceModel.getDeviceId()
        );
        // enqueue returns at once, and Retrofit on Android delivers onResponse or onFailure later
        // on the main thread.
        call.enqueue(new Callback<RegisterModel>() {
            @Override
            public void onResponse(Call<RegisterModel> call, Response<RegisterModel> response) {
                mPreferenceTools.dialogLoading(View.VISIBLE, null);
                if (response.isSuccessful()) {
                    // A 2xx reply can still reject the registration: an empty token means the
                    // server's error_msg is shown instead.
                    if (!TextUtils.isEmpty(response.body().getToken())) {

                        // The login flag, token and profile are persisted before MainActivity is
                        // opened, so the next screen can read them.
                        AppDatabase.getInstance(getActivity())
                                .sysDao()
                                .setLogin(
                                        true,
                                        response.body().getToken(),
                                        first_name,
                                        last_name,
                                        institute,
                                        bio,
                                        mobile,
                                        mail
                                );

                        startActivity(new Intent(getActivity(), MainActivity.class));
                    } else {
                        mPreferenceTools.SnackMSG(response.body().getError_msg(), 1);

                    }
                } else {
                    // A non-2xx HTTP status gets a generic API error message rather than the
                    // body's text.
                    mPreferenceTools.SnackMSG(getString(R.string.network_api_error), 1);

                }
            }

            @Override
            public void onFailure(Call<RegisterModel> call, Throwable t) {
                // Transport failures such as no connection end the loading state the same way and
                // show the internet error.
                mPreferenceTools.dialogLoading(View.VISIBLE, null);
                mPreferenceTools.SnackMSG(getString(R.string.network_internet_error), 1);

            }
        });
    }
}
