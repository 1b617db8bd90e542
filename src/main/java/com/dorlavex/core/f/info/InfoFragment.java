/*
 * Hosts a WebView that loads a service-info page and shows a progress bar until loading reaches
 * 100. The URL comes from a string-resource template filled with the default agency value. Links
 * whose host contains play.google.com are handed to the system as an ACTION_VIEW intent and are
 * not loaded in the view. The hosting activity can drive back navigation through canWebViewGoBack
 * and webViewGoBack. Both read webView, which is only set in onCreateView, so they must not be
 * called before the view exists. On resume the activity title is set when the activity implements
 * ActionBarCallback.
 */
package com.dorlavex.core.f.info;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dorlavex.core.R;
import com.dorlavex.core.f._base.ActionBarCallback;
import com.dorlavex.core.f._base.BaseFragment;
import com.dorlavex.core.utils.firebase.FirebaseAnalyticsHelper;

/**
 * Shows the service info web page.
 */
public class InfoFragment extends BaseFragment {

    @SuppressWarnings("unused")
    private static final String TAG = InfoFragment.class.getName();

    private WebView webView;

    private ProgressBar progressBar;

    public static InfoFragment newInstance() {

        InfoFragment fragment = new InfoFragment();
        // An empty Bundle means getArguments returns a non-null bundle even though no argument is
        // stored.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    public boolean canWebViewGoBack() {
        return webView.canGoBack();
    }

    public void webViewGoBack() {
        if (webView.canGoBack()) {
            webView.goBack();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {

        super.onResume();
        // The cast is guarded, so a host activity without ActionBarCallback keeps its own title.
        if (getActivity() instanceof ActionBarCallback) {
            ActionBarCallback callback = (ActionBarCallback) getActivity();
            callback.setActionBarTitle(getString(R.string.alerts_and_info));
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.info_fragment_layout, container, false);

        this.webView = view.findViewById(R.id.webView);

        progressBar = view.findViewById(R.id.progress);
        // Shown from the start; only the chrome client's onProgressChanged hides it.
        progressBar.setVisibility(View.VISIBLE);

        webView.setWebViewClient(new WebViewClient() {

            // Older string-based callback. Returning true stops the WebView from loading the URL
            // itself, and false lets it load.
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // playstore apps should be handled by the system
                return processUrlForIntent(url);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // When the URL is not a store link, super keeps the default handling, so the
                // WebView loads it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (processUrlForIntent(request.getUrl().toString())){
                        return true;
                    }
                }

                return super.shouldOverrideUrlLoading(view, request);
            }

            private boolean processUrlForIntent(String url) {
                if (url == null) {
                    return false;
                }

                // playstore apps should be handled by the system
                Uri uri = Uri.parse(url);
                String host = uri.getHost();

                if (host != null && host.contains("play.google.com")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }

                return false;
            }

        });

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // hide the zoom buttons
        webView.getSettings().setDisplayZoomControls(false);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // Progress is written on every callback, but visibility changes only here, and
                // only to GONE.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }

        });

        // The template's format specifier receives the default agency value. An empty result skips
        // loading, and the page stays blank.
        String service_info_web_url = String.format(getString(R.string.service_info_web_url), getString(R.string.settings_default_agency_value));

        if (!TextUtils.isEmpty(service_info_web_url)) {
            // clearCache(true) also deletes disk-cached files, so each creation of the view
            // fetches the page again.
            webView.clearCache(true);
            webView.loadUrl(service_info_web_url);
        }

        // Logged each time the view is created, not on each resume.
        FirebaseAnalyticsHelper.logEvent(getActivity(), "info_enter", null);

        return view;
    }
}
