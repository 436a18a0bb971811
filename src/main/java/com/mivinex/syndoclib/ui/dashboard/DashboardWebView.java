package com.mivinex.syndoclib.ui.dashboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the OneDrive consent page given as extra "url". When the page goes on to an address
 * holding "code=", that address is the result data for DashboardActivity (request 9002); going
 * back instead returns RESULT_CANCELED.
 */
public class DashboardWebView extends Activity {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.contains("code=")) {
                    return false;
                }
                setResult(RESULT_OK, new Intent().setData(Uri.parse(url)));
                finish();
                return true;
            }
        });
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
