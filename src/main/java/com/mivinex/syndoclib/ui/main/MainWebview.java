/*
 * Full-screen WebView page that shows the URL passed in its launch intent, using the same saved
 * dark-theme choice as the main screen. onCreate applies the night mode, inflates the layout, and
 * loads the URL with JavaScript on and links kept inside the view. The options menu either returns
 * to MainActivity or opens another instance of this screen for a different URL, so each link
 * stacks a new page on the back stack.
 */
package com.mivinex.syndoclib.ui.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatDelegate;

import com.mivinex.merlin.R;

import app.shared.lib.ui.main.BaseActivity;

public class MainWebview extends BaseActivity {

    @Override
    public void applyOverrideConfiguration(Configuration configuration) {

        // Clears the night bits of the override configuration from Lollipop up to Nougat (API 21
        // to 24) only. Other levels pass the configuration through unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            configuration.uiMode = configuration.uiMode & ~Configuration.UI_MODE_NIGHT_MASK;
        }

        super.applyOverrideConfiguration(configuration);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // As in MainActivity, the mode is set before super.onCreate and only "true" selects dark.
        // On API 21 to 24, applyOverrideConfiguration then removes the night bits again.
        SharedPreferences userPrefs = getSharedPreferences(getString(R.string.user_pref_name), MODE_PRIVATE);
        String darkTheme = userPrefs.getString("dark_theme", null);

        if ("true".equals(darkTheme)) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_webview);

        Intent intent = getIntent();
        // The URL is read under the key held in R.string.webview_url; the callers shown here put
        // it under the literal "url".
        String url = intent.getStringExtra(getString(R.string.webview_url));

        WebView webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Scrollbars are drawn over the content at its edge and stay visible instead of fading.
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
        // Returning false lets the WebView load every clicked link itself instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
        webView.loadUrl(url);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        final String url;
        if (menuItem.getItemId() == R.id.home) {
            // Home starts MainActivity with no intent flags, so under the default launch mode its
            // onCreate, including the stored-login request, runs again.
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            return true;
        } else if (menuItem.getItemId() == R.id.aboutUs) {
            url = getString(R.string.about_us);
        } else if (menuItem.getItemId() == R.id.termsAndConditions) {
            url = getString(R.string.terms_and_conditions);
        } else if (menuItem.getItemId() == R.id.privacyPolicy) {
            url = getString(R.string.privacy_policy);
        } else if (menuItem.getItemId() == R.id.help) {
            url = getString(R.string.help);
        } else if (menuItem.getItemId() == R.id.faq) {
            url = getString(R.string.faq);
        } else if (menuItem.getItemId() == R.id.feedback) {
            url = getString(R.string.feedback);
        } else if (menuItem.getItemId() == R.id.blog) {
            url = getString(R.string.blog);
        } else {
            return true;
        }

        // Each link opens a new MainWebview on top of this one rather than reloading this view.
        Intent intent = new Intent(this, MainWebview.class);
        intent.putExtra("url", url);
        startActivity(intent);

        return true;

    }
}
