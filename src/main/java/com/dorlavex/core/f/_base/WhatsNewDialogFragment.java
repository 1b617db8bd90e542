/*
 * Shows the page at a given URL inside an untitled alert dialog with a Close button. newInstance
 * stores the URL in the fragment arguments, onCreate prepares the inflater, and onCreateDialog
 * builds the view, starts loading and shows a progress bar until the page finishes. A failure of
 * the main page closes the dialog.
 */
package com.dorlavex.core.f._base;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dorlavex.core.R;

public class WhatsNewDialogFragment extends DialogFragment {

    private LayoutInflater inflater;

    /**
     * Keeping the URL in the arguments bundle lets the platform recreate the fragment with the
     * same URL.
     */
    public static DialogFragment newInstance(String url) {
        DialogFragment frag = new WhatsNewDialogFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        // onCreate runs before onCreateDialog in the DialogFragment lifecycle, so the inflater is
        // ready when the view is built.
        inflater = LayoutInflater.from(getActivity());
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflated without a parent because the alert dialog supplies the container once setView
        // is called.
        View dialogContentView = inflater.inflate(R.layout.fragment_whats_new, null, false);
        builder.setView(dialogContentView);

        String url = getArguments().getString("url");
        final WebView webView = dialogContentView.findViewById(R.id.webView1);
        webView.loadUrl(url);
        final ProgressBar progress = dialogContentView.findViewById(R.id.progress);
        progress.setVisibility(View.VISIBLE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progress.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // When the page itself fails to load, the dialog is closed instead of showing an
                // error page; a failed image or script of a loaded page leaves it open. The
                // state-loss variant avoids throwing when this callback arrives after the host has
                // saved its state.
                if (request.isForMainFrame()) {
                    dismissAllowingStateLoss();
                }
            }
        });

        builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismissAllowingStateLoss();
            }
        });

        return builder.create();
    }
}
