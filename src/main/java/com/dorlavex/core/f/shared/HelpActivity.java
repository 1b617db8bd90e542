package com.dorlavex.core.f.shared;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.dorlavex.core.R;

/**
 * Shows the help page at the topic of the side-menu section it was opened from.
 */
public class HelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        String topic = getIntent().getStringExtra("help feature based on the side menu");
        ((WebView) findViewById(R.id.webViewHelp)).loadUrl("file:///android_asset/help.html#" + topic);
    }
}
