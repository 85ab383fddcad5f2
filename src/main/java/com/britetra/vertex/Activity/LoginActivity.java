/*
 * Login screen. It inflates activity_login and, on a fresh start only, puts a login_fragment into
 * the fm_body container. That fragment later replaces itself there with the registration form.
 */
package com.britetra.vertex.Activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.britetra.vertex.Fragment.login_fragment;
import com.britetra.vertex.R;

/**
 * Hosts the login form in fm_body; login_fragment swaps the registration form into the same
 * container.
 */
public class LoginActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // After a re-creation the fragment manager restores the form itself.
        if (savedInstanceState == null) {
            // add rather than replace, because on a fresh start the container is still empty.
            getSupportFragmentManager().beginTransaction().add(R.id.fm_body, new login_fragment()).commit();
        }
    }
}
