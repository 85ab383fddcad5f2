/*
 * Entry screen. It shows activity_welcome, and tapping btn_start opens LoginActivity.
 */
package com.britetra.vertex.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.britetra.vertex.R;

/**
 * First-run screen. Its button leads on to the login screen.
 */
public class WelcomeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        findViewById(R.id.btn_start).setOnClickListener(v -> {
            startActivity(new Intent(this, LoginActivity.class));
            // Finishing takes the welcome screen off the back stack, so Back from the login screen
            // leaves the app instead of coming here.
            finish();
        });
    }
}
