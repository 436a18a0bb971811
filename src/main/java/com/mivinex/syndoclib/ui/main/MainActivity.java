/*
 * Launch screen that applies the saved theme and fills in default preference values. It then
 * either shows the pager at once or first sends a login with stored credentials. onCreate reads
 * several SharedPreferences files and writes defaults only for keys that are absent. It shows an
 * alert when launched with isDeleteAccount, then branches on whether both stored login values
 * exist. Without them it calls initViewPager directly; with them it posts a JSON login and leaves
 * the outcome to LoginListener and LoginErrorListener, which receive this activity. Menu items
 * open MainWebview with a URL taken from string resources.
 */
package com.mivinex.syndoclib.ui.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import androidx.appcompat.app.AppCompatDelegate;

import com.mivinex.merlin.R;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import app.dashboard.listeners.NoopDialogClickListener;
import app.shared.lib.ui.main.BaseActivity;
import app.shared.lib.ui.main.LoginErrorListener;
import app.shared.lib.ui.main.LoginListener;
import app.ui.pager.SlidePagerAdapter;

import java.net.CookieHandler;
import java.net.CookieManager;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {
    /**
     * Assigned only in initViewPager, so it is null until that method has run.
     */
    public ViewPager horizontalViewPager;
    /**
     * Holds this activity; it is assigned right after super.onCreate.
     */
    public Context activityContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The night mode is set before super.onCreate so the activity is created with the saved
        // theme. Only the exact string "true" selects dark; a missing or other value selects
        // light.
        SharedPreferences userPrefs = getSharedPreferences(getString(R.string.user_pref_name), MODE_PRIVATE);
        String darkTheme = userPrefs.getString("dark_theme", null);
        if ("true".equals(darkTheme)) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }

        super.onCreate(savedInstanceState);
        activityContext = this;

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // Any active network counts as connected. With none, a long toast is shown and startup
        // carries on unchanged.
        boolean isConnected = connectivityManager.getActiveNetworkInfo() != null;

        if (!isConnected) {
            Toast.makeText(this, getString(R.string.no_internet_available), Toast.LENGTH_LONG).show();
        }

        // Stored login credentials; both must be non-null for the auto-login branch below.
        // AutoSyncService's UploadTask reads the same two keys from this file for its FTP login.
        SharedPreferences storedLogin = getSharedPreferences(getString(R.string.login_pref_name), MODE_PRIVATE);
        String storedUsername =  storedLogin.getString("username", null);
        String storedPassword =  storedLogin.getString("password", null);

        // FTP credentials, which UploadTask uses only when the login file lacks the matching key.
        SharedPreferences storedFtpCredentials = getSharedPreferences(getString(R.string.ftp_pref_name), MODE_PRIVATE);
        String ftpUsername = storedFtpCredentials.getString("ftpUsername", null);
        String ftpPassword = storedFtpCredentials.getString("ftpPassword", null);

        SharedPreferences languagePrefs = getSharedPreferences(getString(R.string.lang_pref_name), MODE_PRIVATE);
        String languageCode = languagePrefs.getString("languageCode", null);
        String columnCode = getSharedPreferences(getString(R.string.col_pref_name), MODE_PRIVATE).getString("columnCode", null);
        String frequencyCode = getSharedPreferences(getString(R.string.freq_pref_name), MODE_PRIVATE).getString("frequencyCode", null);
        String frequencySyncCode = getSharedPreferences(getString(R.string.freq_sync_pref_name), MODE_PRIVATE).getString("frequencySyncCode", null);

        SharedPreferences autoRefreshPrefs = getSharedPreferences(getString(R.string.auto_refresh_pref_name), MODE_PRIVATE);
        String autoRefreshOption = autoRefreshPrefs.getString("autoRefreshOption", null);

        // These three files are separate from the login file above, so the empty defaults written
        // below never satisfy the auto-login check.
        SharedPreferences usernamePrefs = getSharedPreferences( getString(R.string.username_pref), MODE_PRIVATE);
        SharedPreferences rolePrefs  = getSharedPreferences(getString(R.string.role_pref), MODE_PRIVATE);
        SharedPreferences passwordPrefs = getSharedPreferences(getString(R.string.password_pref), MODE_PRIVATE);
        String username = usernamePrefs.getString("username", null);
        String role = rolePrefs.getString("role", null);
        String password = passwordPrefs.getString("password", null);

        // Each default is written only when its key is missing, so a stored choice is never
        // overwritten. apply() saves asynchronously, and the local variables keep their null
        // values for the rest of this method.
        if(languageCode == null){
            getSharedPreferences(getString(R.string.lang_pref_name), MODE_PRIVATE).edit().putString("languageCode","en").apply();
        }

        if(columnCode == null){
            getSharedPreferences(getString(R.string.col_pref_name), MODE_PRIVATE).edit().putString("columnCode","date").apply();
        }

        if(frequencyCode == null){
            getSharedPreferences(getString(R.string.freq_pref_name), MODE_PRIVATE).edit().putString("frequencyCode","no").apply();
        }

        if(frequencySyncCode == null){
            getSharedPreferences(getString(R.string.freq_sync_pref_name), MODE_PRIVATE).edit().putString("frequencySyncCode","no").apply();
        }

        if(autoRefreshOption == null){
            getSharedPreferences(getString(R.string.auto_refresh_pref_name), MODE_PRIVATE).edit().putString("autoRefreshOption","no").apply();
        }

        if(username == null){
            getSharedPreferences(getString(R.string.username_pref), MODE_PRIVATE).edit().putString("username","").apply();
        }

        if(role == null){
            // The role default comes from a string resource rather than from a literal like the
            // other defaults.
            String defaultRole = getString(R.string.default_role);
            getSharedPreferences(getString(R.string.role_pref), MODE_PRIVATE).edit().putString("role",defaultRole).apply();
        }

        if(password == null){
            getSharedPreferences(getString(R.string.password_pref), MODE_PRIVATE).edit().putString("password","").apply();
        }


        // Both FTP keys live in one file, and each missing key is added with its own edit.
        if(ftpUsername == null){
            getSharedPreferences(getString(R.string.ftp_pref_name), MODE_PRIVATE).edit().putString("ftpUsername","").apply();
        }

        if(ftpPassword == null){
            getSharedPreferences(getString(R.string.ftp_pref_name), MODE_PRIVATE).edit().putString("ftpPassword","").apply();
        }

        Intent intent = getIntent();

        if (intent != null) {
            // A launch with isDeleteAccount true shows a one-button alert over the screen, and
            // startup continues underneath it; AlertDialog closes the dialog itself when OK is
            // pressed.
            boolean isAccountDeleted = intent.getBooleanExtra("isDeleteAccount", false);
            if (isAccountDeleted) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.account_alert))
                        .setMessage(getString(R.string.your_account_has_been_deleted))
                        .setPositiveButton(R.string.ok, NoopDialogClickListener.INSTANCE)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        }

        // On this path no layout is set in onCreate; only initViewPager sets one.
        if (storedUsername != null && storedPassword != null){
            // A process-wide CookieManager is installed before the queue is built, so cookies set
            // by the login response are kept. AutoSyncService.enqueueDownload later casts this
            // default handler to CookieManager and sends its first cookie.
            CookieManager cookieManager = new CookieManager();
            CookieHandler.setDefault(cookieManager);
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            String serviceUrl = getString(R.string.login_service_url);
            JSONObject jsonBody = new JSONObject();
            try {
                jsonBody.put("username",storedUsername);
                jsonBody.put("password",storedPassword);
            } catch (JSONException e) {
                // If building the body fails, the pager is shown here, and the request below is
                // still sent with whatever fields were set.
                initViewPager();
            }

            // Success goes to LoginListener, which is also given the stored username; failure goes
            // to LoginErrorListener.
            JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST,
                    serviceUrl,
                    jsonBody,
                    new LoginListener(this, storedUsername),
                    new LoginErrorListener(this));
            int socketTimeout = 60000;
            // One retry with the default backoff multiplier of 1. The first attempt waits 60 s and
            // the retry 120 s, because Volley adds timeout × multiplier after each failure.
            DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeout, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            objectRequest.setRetryPolicy(retryPolicy);
            requestQueue.add(objectRequest);
        } else {
            // Without both stored values, the pager is shown at once.
            initViewPager();
        }
    }

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of finishing this activity, so the
        // screen is kept as it was.
        moveTaskToBack(true);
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
        // Each known item maps to a URL string resource for MainWebview to load. Any other item is
        // reported as handled without doing anything.
        if (menuItem.getItemId() == R.id.aboutUs) {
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

        Intent intent = new Intent(this, MainWebview.class);
        // The extra key is the literal "url", while MainWebview reads its URL under the key in
        // R.string.webview_url, so those two must stay equal.
        intent.putExtra("url", url);
        startActivity(intent);

        return true;
    }

    @SuppressLint("SourceLockedOrientationActivity")
    public void initViewPager() {
        // This sets the main layout and is the only place that assigns horizontalViewPager, so
        // that field must not be used before this runs.
        setContentView(R.layout.activity_main);

        // Locks the screen to portrait and pans the window instead of resizing it when the
        // keyboard opens.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        horizontalViewPager = findViewById(R.id.horizontalViewPager);
        // The adapter uses this activity's fragment manager, so the pages are fragments it owns.
        SlidePagerAdapter horizontalPagerAdapter = new SlidePagerAdapter(getSupportFragmentManager());
        horizontalViewPager.setAdapter(horizontalPagerAdapter);

        Intent intent = getIntent();
        // When the launch intent asks for the login display, the pager moves one page forward, for
        // example from page 0 to page 1. A missing extra or any other value leaves it where it is.
        String displayRequest = intent.getStringExtra(getString(R.string.display_login_message));
        if (displayRequest != null) {
            if (displayRequest.equals(getString(R.string.display_login))) {
                horizontalViewPager.setCurrentItem(horizontalViewPager.getCurrentItem() + 1);
            }
        }
    }
}
