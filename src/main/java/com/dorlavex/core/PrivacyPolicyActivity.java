package com.dorlavex.core;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.dorlavex.core.utils.helpers.IntentHelper;
import com.dorlavex.core.utils.helpers.SharedPreferenceHelper;

/**
 * Shows the privacy policy; accepting it is recorded and, on a first run, opens the main screen.
 * Opened again from the drawer, it goes back to the screen beneath.
 */
public class PrivacyPolicyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        String appName = getIntent().getStringExtra("appName");
        ((TextView) findViewById(R.id.textViewPrivacyPolicy)).setText(getString(R.string.privacy_policy_text, appName));
        findViewById(R.id.buttonAccept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!SharedPreferenceHelper.hasSeenPrivacyPolicy(PrivacyPolicyActivity.this)) {
                    SharedPreferenceHelper.setSeenPrivacyPolicy(PrivacyPolicyActivity.this, true);
                    IntentHelper.startMainActivity(PrivacyPolicyActivity.this);
                }
                finish();
            }
        });
    }
}
