/*
 * Runs the signed-in dashboard: it loads the user's linked cloud accounts, settings, preferences
 * and a dashboard message from JSON services through one Volley queue, and it links new Google
 * Drive, OneDrive, Dropbox, S3 or Unix accounts. Each server call builds a JSON body with the
 * stored username, shows the progress overlay and hands the reply to a listener object constructed
 * with this activity. Web-based sign-ins return through onActivityResult under request code 9001
 * or 9002, while Dropbox returns through onResume by reading AuthActivity.result. onCreate must
 * read the username and create requestQueue before any request method runs, because every request
 * method uses requestQueue and most put the username in their body.
 */
package com.mivinex.syndoclib.ui.dashboard;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.dropbox.core.android.AuthActivity;
import com.dropbox.core.android.SecurityAlertOkListener;
import com.dropbox.core.oauth.DbxCredential;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.GoogleSignInOptionsExtensionParcelable;
import com.google.android.gms.auth.api.signin.internal.SignInIntents;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.mivinex.merlin.R;
import com.mivinex.syndoclib.ui.main.MainActivity;
import com.mivinex.syndoclib.ui.main.MainWebview;
import com.mivinex.syndoclib.ui.utils.MovableFloatingActionButton;

import app.filemanager.ui.DriveAccount;
import app.core.lib.filemanager.ui.AccountsAdapter;
import app.filemanager.ui.PlanType;
import app.shared.lib.ui.main.BaseActivity;
import app.ui.pager.SlidePagerAdapter;
import app.core.lib.ui.dashboard.AccountsResponseListener;
import app.dashboard.listeners.AddCloudDriveTipListener;
import app.dashboard.listeners.AddOnedriveAccountCallback;
import app.dashboard.listeners.AddS3DriveAccountCallback;
import app.dashboard.listeners.SortByNameDescClickListener;
import app.dashboard.listeners.DashboardMessageErrorListener;
import app.core.lib.ui.dashboard.DashboardMessageResponseListener;
import app.core.lib.ui.dashboard.DeleteAccountClickListener;
import app.dashboard.listeners.DropboxAccountErrorListener;
import app.dashboard.listeners.DropboxAccountResponseListener;
import app.dashboard.listeners.DropboxAddClickListener;
import app.dashboard.listeners.GDriveAccountErrorListener;
import app.dashboard.listeners.GDriveAccountResponseListener;
import app.dashboard.listeners.GoogleDriveAddClickListener;
import app.dashboard.listeners.HeaderSdkRequest;
import app.dashboard.listeners.DropboxHeaderSdkRequest;
import app.dashboard.listeners.UnixHeaderSdkRequest;
import app.dashboard.listeners.IconsToggleClickListener;
import app.dashboard.listeners.LogoutCallback;
import app.dashboard.listeners.AccountsErrorListener;
import app.dashboard.listeners.NoopDialogClickListener;
import app.dashboard.listeners.NoopErrorListener;
import app.dashboard.listeners.NoopResponseListener;
import app.dashboard.listeners.OneDriveAccountErrorListener;
import app.dashboard.listeners.OneDriveClickListener;
import app.dashboard.listeners.SortByNameAscClickListener;
import app.dashboard.listeners.PopulatePreferencesCallback;
import app.dashboard.listeners.PreferencesErrorListener;
import app.dashboard.listeners.PreferencesResponseListener;
import app.dashboard.listeners.ShowDriveIconsClickListener;
import app.dashboard.listeners.RefreshDashboardMessageClickListener;
import app.dashboard.listeners.SessionExpiryErrorListener;
import app.dashboard.listeners.S3AccountErrorListener;
import app.core.lib.ui.dashboard.S3DriveAddClickListener;
import app.dashboard.listeners.SessionExpiryListener;
import app.core.lib.ui.dashboard.SettingsErrorListener;
import app.core.lib.ui.dashboard.SettingsResponseListener;
import app.core.lib.ui.dashboard.ShowTourRunnable;
import app.dashboard.listeners.TypeSortToggleClickListener;
import app.dashboard.listeners.NameSortToggleClickListener;
import app.dashboard.listeners.UnixAccountErrorListener;
import app.dashboard.listeners.UnixAccountResponseListener;
import app.dashboard.listeners.UpdatePreferencesClickListener;
import app.dashboard.listeners.UpdateSettingsClickListener;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class DashboardActivity extends BaseActivity{

    /**
     * Backing list for the accounts view. The sort methods reorder it in place, and
     * deactivateAccount and renameAccount change entries matched by display name.
     */
    public final ArrayList<DriveAccount> accounts = new ArrayList<>();
    /**
     * Set to this in onCreate after setContentView. reportCrash, dialogs and intents use it, so it
     * is null for anything that runs before that point.
     */
    public Activity activity;
    public boolean pendingAction;
    /**
     * Overlay shown while requests run. It stays null until onCreate finds it, and showProgress
     * and hideProgress both check for that.
     */
    public FrameLayout progressHolder;
    /**
     * Adapter over accounts; each sort method does nothing while it is null.
     */
    public AccountsAdapter accountsAdapter;
    public Pattern emailPattern;
    /**
     * Time of the back press that armed exit. onKeyDown compares it with the current time to
     * accept a second press within 2000 ms.
     */
    public long lastBackPressTime;
    /**
     * Set by a first back press and cleared when the second press leaves for the home screen.
     */
    public boolean backPressArmed;
    public String username;
    /**
     * Sent with reauthenticate in the Google Drive and OneDrive link requests, next to the
     * returned auth code.
     */
    public String accountName;
    public boolean reauthenticate = false;
    /**
     * Cleared by hideAddAccountContainer when the container is emptied and hidden.
     */
    public boolean addAccountVisible;
    public MovableFloatingActionButton movableFab;
    /**
     * Loaded from the tour preference. When it is false, onCreate schedules the tour and stores
     * true at once, so later launches skip the tour.
     */
    public boolean tourShown;
    public RequestQueue requestQueue;
    /**
     * Guards the Dropbox step in onResume. onCreate reads it from the dropboxAuthSuccess extra
     * with a default of true, and only the Dropbox branch of connectCloudAccount sets it to false,
     * so a token is posted only by an instance that started the Dropbox sign-in.
     */
    public boolean authFromDropbox;
    public Button balloonCloseButton;
    public TextView balloonMessageView;
    public View balloonView;
    public PopupWindow listingBalloonPopup;
    public PopupWindow addingBalloonPopup;
    /**
     * True when the app's package name differs from the one checked in onCreate.
     */
    public boolean showBanner;
    /**
     * Plan derived from the role preference by PlanType.fromRole. onResume passes its text form to
     * the restarted dashboard.
     */
    public PlanType userRole;
    /**
     * Static, so the value is shared by every instance of this activity, including the one
     * onResume starts after a Dropbox link.
     */
    public static float fabXWhenIconsShown;
    /**
     * Static like the field above. showFabAsClose sets it to true when the drive icons appear.
     */
    public static boolean driveIconsShown;
    /**
     * Filled at the start of onCreate and stays null if the package lookup fails. onCreate later
     * reads packageName from it for the banner decision.
     */
    public PackageInfo packageInfo=null;

    @Override
    @SuppressLint({"SourceLockedOrientationActivity", "SetTextI18n"})
    public void onCreate(Bundle savedInstanceState) {
    	// Any Throwable from the setup below is caught at the end, shown as a crash toast and sent
    	// through reportCrash instead of ending the activity.
    	try{
	        super.onCreate(savedInstanceState);
            try {
                // Flags 0 asks for the basic package info only, which is all the later
                // package-name check needs.
                packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                reportCrash("pInfo", sw.toString());
            }
	        emailPattern = Pattern.compile("^.+[@]{1}.+[\\.]{1}[^\\.]+$");
	        Intent intent = getIntent();
	        // Without the extra the flag defaults to true, so a normal launch never posts a
	        // Dropbox token in onResume.
	        authFromDropbox = intent.getBooleanExtra("dropboxAuthSuccess",true);
	        final SharedPreferences settings = getSharedPreferences(getString(R.string.tour_pref), Context.MODE_PRIVATE);
	        tourShown = settings.getBoolean("tourPref", false);
	
	        SharedPreferences usernameSettings = getSharedPreferences(getString(R.string.username_pref), Context.MODE_PRIVATE);
	        // May be null when the preference was never written. org.json's put with a null value
	        // removes the key, so request bodies then carry no username at all.
	        username = usernameSettings.getString("username", null);

	        SharedPreferences roleSettings = getSharedPreferences(getString(R.string.role_pref), Context.MODE_PRIVATE);
	        String role = roleSettings.getString("role", null);
	        userRole = PlanType.fromRole(role);

	        // The queue has to exist before populatePreferences and every later request method,
	        // since they all add to it.
	        requestQueue = Volley.newRequestQueue(this);
	        // Runs before setContentView, so progressHolder is still null and the showProgress
	        // call inside it does nothing; the null check in showProgress allows this.
	        populatePreferences();
	
	        // Views can only be found after this layout is set, so every findViewById below
	        // depends on this order.
	        setContentView(R.layout.activity_dashboard);
	        activity = this;
            // Portrait is forced, and the window pans instead of resizing for the keyboard.
            // showLoginScreen repeats both after it swaps layouts.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	        Toolbar toolbar = findViewById(R.id.toolbar);
	        getDelegate().setSupportActionBar(toolbar);
	
	        progressHolder = findViewById(R.id.progressBarHolder);
	        // Starts hidden. showProgress and hideProgress toggle it around requests.
	        progressHolder.setVisibility(View.GONE);
	        TextView welcomeText = findViewById(R.id.textViewWelcome);
            try {
                // If formatting the welcome resource throws, the catch builds a plain greeting
                // instead. A null username prints as the text null in either path.
                String text = String.format(getString(R.string.welcome), username);
                welcomeText.setText(text);
            }catch (Exception ex){
                welcomeText.setText("Welcome, " + username);
            }
	
	        TextView addNewDrive = findViewById(R.id.addNewDrive);
	        addNewDrive.setOnClickListener(new ShowDriveIconsClickListener(this));
	
	
	        LinearLayout layoutFabGDrive = findViewById(R.id.layoutFabGDrive);
	        LinearLayout layoutFabOneDrive = findViewById(R.id.layoutFabOneDrive);
	        LinearLayout layoutFabDropbox = findViewById(R.id.layoutFabDropbox);
            LinearLayout layoutFabS3Drive = findViewById(R.id.layoutFabS3Drive);
	        movableFab = findViewById(R.id.fab);
	        // The main FAB toggles the drive icons. Each provider FAB is taken as the first child
	        // of its layout, and the casts below rely on that structure.
	        movableFab.setOnClickListener(new IconsToggleClickListener(this));
	
	        FloatingActionButton fabGDrive = (FloatingActionButton) layoutFabGDrive.getChildAt(0);
	        FloatingActionButton fabOneDrive = (FloatingActionButton)layoutFabOneDrive.getChildAt(0);
	        FloatingActionButton fabDropbox = (FloatingActionButton)layoutFabDropbox.getChildAt(0);
            FloatingActionButton fabS3Drive = (FloatingActionButton) layoutFabS3Drive.getChildAt(0);
	
	        fabGDrive.setOnClickListener(new GoogleDriveAddClickListener(this));
	        fabOneDrive.setOnClickListener(new OneDriveClickListener(this));
	        fabDropbox.setOnClickListener(new DropboxAddClickListener(this));
            fabS3Drive.setOnClickListener(new S3DriveAddClickListener(this));
	
	        // The settings and preferences panels start invisible so the account summary shows.
	        // The menu, onResume, onBackPressed and onKeyDown switch among these three panels.
	        findViewById(R.id.updateSettings).setVisibility(View.INVISIBLE);
	        findViewById(R.id.updatePreferences).setVisibility(View.INVISIBLE);
	
	        // Header taps toggle the sort. The sortName and sortType arrow views are shown one at
	        // a time by the sortBy methods.
	        findViewById(R.id.accountName).setOnClickListener(new NameSortToggleClickListener(this));
	        findViewById(R.id.accountType).setOnClickListener(new TypeSortToggleClickListener(this));
	
	        findViewById(R.id.sortNameDesc).setOnClickListener(new SortByNameDescClickListener(this));
	        findViewById(R.id.sortNameAsc).setOnClickListener(new SortByNameAscClickListener(this));
	        findViewById(R.id.sortTypeDesc).setOnClickListener(new TypeSortToggleClickListener(this));
	        findViewById(R.id.sortTypeAsc).setOnClickListener(new TypeSortToggleClickListener(this));
	
	        findViewById(R.id.updateSettingsButton).setOnClickListener(new UpdateSettingsClickListener(this));
	        findViewById(R.id.updatePreferencesButton).setOnClickListener(new UpdatePreferencesClickListener(this));
	        findViewById(R.id.textViewDeleteAccount).setOnClickListener(new DeleteAccountClickListener(this));
	        populateAccountsList();
            // Reads the package info fetched at the top of onCreate to set showBanner.
            String packageName = packageInfo.packageName;
            // Both branches hide the banner views; only showBanner differs between them.
            if(packageName.equalsIgnoreCase("com.mivinex.merlin")){
                findViewById(R.id.llBanner).setVisibility(View.INVISIBLE);
                findViewById(R.id.bannerText).setVisibility(View.GONE);
                showBanner = false;
            }else {
                findViewById(R.id.llBanner).setVisibility(View.INVISIBLE);
                findViewById(R.id.bannerText).setVisibility(View.GONE);
                showBanner = true;
            }
            findViewById(R.id.bannerText).setOnClickListener(new RefreshDashboardMessageClickListener(this));
	        // These requests, together with the earlier preferences and accounts requests, share
	        // one queue and may complete in any order, each through its own listener.
	        populateSettings();
	        refreshPreferences();
	        populateDashboardMessage();
	        if(!tourShown){
	            // Posting with zero delay runs ShowTourRunnable after onCreate returns and the
	            // view is attached, not during inflation.
	            findViewById(R.id.btnBallon).postDelayed(new ShowTourRunnable(this), 0);
	            findViewById(R.id.btnBallon).setOnClickListener(new AddCloudDriveTipListener(this) );
	            // The flag is stored right away, so the tour is not scheduled again even if this
	            // launch ends before the tour finishes.
	            SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.tour_pref), Context.MODE_PRIVATE).edit();
	            editor.putBoolean("tourPref", true);
	            editor.apply();
	        }
	
	    }catch (Throwable ex){
	        Toast.makeText(activity, getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
	        StringWriter sw = new StringWriter();
	        ex.printStackTrace(new PrintWriter(sw));
	        reportCrash("onCreate", sw.toString());
	    }

    }

    /**
     * Asks the preferences service for the user's details with the action getDetails, and
     * PreferencesResponseListener handles the reply. refreshPreferences sends the same body to the
     * same URL, so the two differ only in which listener consumes the reply.
     */
    public void populatePreferences() {
        String url = getString(R.string.update_preferences_url);

        JSONObject jsonRequest = new JSONObject();

        try {
            jsonRequest.put("action", "getDetails");
            jsonRequest.put("username", username);
        } catch (JSONException je) {
            StringWriter sw = new StringWriter();
            je.printStackTrace(new PrintWriter(sw));
            reportCrash("populatePreferences", sw.toString());
        }
        showProgress();
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonRequest, new PreferencesResponseListener(this), new PreferencesErrorListener(this));
        // Gives a 60000 ms initial timeout and one retry. With the default multiplier of 1 the
        // retry waits up to 120000 ms, so a call can take about three minutes before the error
        // listener runs. Every request in this class uses the same policy.
        request.setRetryPolicy(new DefaultRetryPolicy(60000,1,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);

    }

    /**
     * Logs in again with the username and password saved under the login preference. Both must be
     * present, otherwise the login screen replaces the dashboard layout. SessionExpiryListener
     * receives the reply together with the stored username, and SessionExpiryErrorListener
     * receives failures.
     */
    public void loginWithStoredCredentials() {
        final SharedPreferences settings = getSharedPreferences(getString(R.string.login_pref_name), Context.MODE_PRIVATE);
        String storedUsername = settings.getString("username", null);
        String storedPassword = settings.getString("password", null);

        if (storedUsername != null && storedPassword != null) {
            String loginUrl = getString(R.string.login_service_url);
            JSONObject loginRequest = new JSONObject();
            try {
                loginRequest.put("username", storedUsername);
                loginRequest.put("password", storedPassword);
            } catch (JSONException je) {
                showLoginScreen();
            }
            JsonObjectRequest jsonLoginRequest = new JsonObjectRequest(Request.Method.POST, loginUrl, loginRequest, new SessionExpiryListener(this, storedUsername), new SessionExpiryErrorListener(this));
            jsonLoginRequest.setRetryPolicy(new DefaultRetryPolicy(60000,1,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonLoginRequest);
        }else{
            showLoginScreen();
        }
    }

    /**
     * Starts linking a cloud account of the given type. gdrive and onedrive launch sign-in screens
     * for a result; dropbox starts the Dropbox auth activity and picks up the token in onResume;
     * unix posts straight to its service. A null or unrecognised type does nothing.
     */
    public void connectCloudAccount(String accountType) {

        Intent intent;
        if(accountType != null){
            switch (accountType) {
                case "gdrive":
                    // The client id resource is stored Base64-encoded and is decoded to a string
                    // here. The OneDrive and Dropbox branches do the same with their own
                    // resources.
                    String clientId = new String(Base64.decode(getString(R.string.gdrive_client_id).getBytes(), Base64.DEFAULT));
                    // Sign-in options based on the defaults, with Drive access and an offline server auth code
                    GoogleSignInOptions defaultOptions = GoogleSignInOptions.DEFAULT_SIGN_IN;
                    Objects.requireNonNull(defaultOptions, "null reference");
                    // A HashSet holds the scopes, so adding a scope that is already present leaves
                    // the set unchanged.
                    HashSet<Scope> scopes = new HashSet<>(defaultOptions.scopes);
                    boolean idTokenRequested = defaultOptions.idTokenRequested;
                    String serverClientId = defaultOptions.serverClientId;
                    Account signInAccount = defaultOptions.account;
                    String hostedDomain = defaultOptions.hostedDomain;
                    Map<Integer, GoogleSignInOptionsExtensionParcelable> extensions = GoogleSignInOptions.extensionMap(defaultOptions.extensions);
                    String logSessionId = defaultOptions.logSessionId;
                    Scope driveScope = new Scope("https://www.googleapis.com/auth/drive");
                    Scope[] extraScopes = new Scope[0];
                    scopes.add(driveScope);
                    scopes.addAll(Arrays.asList(extraScopes));
                    // Fails when the decoded client id is empty, and also when the defaults
                    // already name a different server client id.
                    Preconditions.checkNotEmpty(clientId);
                    Preconditions.checkArgument(serverClientId == null || serverClientId.equals(clientId), "two different server client ids provided");
                    if (scopes.contains(GoogleSignInOptions.GAMES_SCOPE)) {
                        Scope replacedScope = GoogleSignInOptions.GAMES_LITE_SCOPE;
                        if (scopes.contains(replacedScope)) {
                            scopes.remove(replacedScope);
                        }
                    }
                    // Adds the OpenID scope whenever an ID token is requested, except when an
                    // account is set and no scopes remain.
                    if (idTokenRequested && (signInAccount == null || !scopes.isEmpty())) {
                        scopes.add(GoogleSignInOptions.OPEN_ID_SCOPE);
                    }
                    // Builds version 3 options from the collected scopes. The two true flags ask
                    // for a server auth code, which onActivityResult reads with getServerAuthCode.
                    GoogleSignInOptions gso = new GoogleSignInOptions(3, new ArrayList<>(scopes), signInAccount, idTokenRequested, true,
                            true, clientId, hostedDomain, extensions, logSessionId);
                    GoogleSignInClient mGoogleSignInClient = new GoogleSignInClient(activity, gso);
                    mGoogleSignInClient.getApplicationContext();
                    Context clientContext = mGoogleSignInClient.applicationContext;
                    // Chooses how the sign-in intent is built from the client's implementation
                    // value. Case 1 marks it with the fallback sign-in action, case 2 uses the
                    // plain intent, and any other value marks it as having no implementation.
                    switch (GoogleSignInClient.IMPLEMENTATION_CASES[mGoogleSignInClient.implementation() - 1]) {
                        case 1: {
                            GoogleSignInOptions fallbackOptions = mGoogleSignInClient.options;
                            SignInIntents.Logger.debug("getFallbackSignInIntent()");
                            intent = SignInIntents.signInIntent(clientContext, fallbackOptions);
                            intent.setAction("com.google.android.gms.auth.APPAUTH_SIGN_IN");
                            break;
                        }
                        case 2:
                            intent = SignInIntents.signInIntent(clientContext, mGoogleSignInClient.options);
                            break;
                        default: {
                            GoogleSignInOptions noImplOptions = mGoogleSignInClient.options;
                            SignInIntents.Logger.debug("getNoImplementationSignInIntent()");
                            intent = SignInIntents.signInIntent(clientContext, noImplOptions);
                            intent.setAction("com.google.android.gms.auth.NO_IMPL");
                            break;
                        }
                    }
                    // Request code 9001 routes the result to the Google branch of
                    // onActivityResult.
                    startActivityForResult(intent, 9001);
                    GoogleSignIn.getSignedInAccountFromIntent(intent);
                    break;
                case "onedrive":
                    // The OneDrive sign-in page opens in DashboardWebView at a URL formatted from
                    // the decoded client id. Request code 9002 routes its result to the OneDrive
                    // branch of onActivityResult, which expects the redirect URL as the result
                    // data.
                    String oneDriveClientId = new String(Base64.decode(getString(R.string.onedrive_client_id).getBytes(), Base64.DEFAULT));
                    intent = new Intent(activity, DashboardWebView.class);
                    intent.putExtra("url", String.format(getString(R.string.onedrive_request), oneDriveClientId));
                    startActivityForResult(intent, 9002);
                    break;
                case "dropbox":
                    // Cleared before the launch so that onResume posts the Dropbox token when this
                    // instance comes back.
                    authFromDropbox =false;
                    String dropboxClientId = new String(Base64.decode(getString(R.string.dropbox_client_id).getBytes(), Base64.DEFAULT));
                    Context context = activity;
                    // Make sure that only this app handles the Dropbox auth callback scheme
                    Intent schemeIntent = new Intent(Intent.ACTION_VIEW);
                    // The callback scheme is db- followed by the decoded app key. The checks below
                    // require exactly one activity to handle it, and that activity must be in this
                    // package.
                    String scheme = "db-" + dropboxClientId;
                    schemeIntent.setData(Uri.parse(scheme + "://1/connect"));
                    List<ResolveInfo> handlers = context.getPackageManager().queryIntentActivities(schemeIntent, 0);
                    // No handler means the auth activity is not declared for the scheme. This
                    // counts as a setup error and is thrown to the caller.
                    if (handlers == null || handlers.size() == 0) {
                        throw new IllegalStateException("URI scheme in your app's manifest is not set up correctly. You should have a "
                                + AuthActivity.class.getName() + " with the scheme: " + scheme);
                    }
                    boolean dropboxAppVerified = true;
                    // More than one handler shows a security dialog, and dropboxAppVerified then
                    // skips the sign-in.
                    if (handlers.size() > 1) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("Security alert");
                        builder.setMessage("Another app on your phone may be trying to pose as the app you are currently using. The malicious app can't access your account, but linking to Dropbox has been disabled as a precaution. Please contact support@dropbox.com.");
                        builder.setPositiveButton("OK", new SecurityAlertOkListener());
                        builder.show();
                        dropboxAppVerified = false;
                    } else {
                        // A single handler must belong to this package, otherwise an
                        // IllegalStateException is thrown.
                        ResolveInfo handler = handlers.get(0);
                        if (handler == null || handler.activityInfo == null
                                || !context.getPackageName().equals(handler.activityInfo.packageName)) {
                            throw new IllegalStateException("There must be a " + AuthActivity.class.getName()
                                    + " within your app's package registered for your URI scheme (" + scheme
                                    + "). However, it appears that an activity in a different package is registered for that scheme instead. If you have multiple apps that all want to use the same accesstoken pair, designate one of them to do authentication and have the other apps launch it and then retrieve the token pair from it.");
                        }
                    }
                    if (!dropboxAppVerified) {
                        break;
                    }
                    // Sets the app key and web host for AuthActivity and leaves the other
                    // parameters null. The token later arrives through AuthActivity.result, which
                    // onResume reads.
                    AuthActivity.setAuthParams(dropboxClientId, null, null, null, "www.dropbox.com", "1", null, null, null, null);
                    intent = new Intent(context, AuthActivity.class);
                    // Started without a request code, unlike the Google and OneDrive flows, so
                    // onActivityResult never sees this result.
                    context.startActivity(intent);
                    break;
                case "unix":
                    // The Unix account needs only the username. UnixHeaderSdkRequest posts it, and
                    // the Unix listeners handle the reply.
                    String unixUrl = getString(R.string.unix_service_url);

                    JSONObject jsonUnixRequest = new JSONObject();
                    try {
                        jsonUnixRequest.put("username", username);
                    } catch (JSONException e) {
                        StringWriter sw = new StringWriter();
                        e.printStackTrace(new PrintWriter(sw));
                        reportCrash("addUnixAccount", sw.toString());
                    }

                    showProgress();
                    JsonObjectRequest unixRequest = new UnixHeaderSdkRequest(this, Request.Method.POST, unixUrl, jsonUnixRequest, new UnixAccountResponseListener(this), new UnixAccountErrorListener(this));
                    unixRequest.setRetryPolicy(new DefaultRetryPolicy(60000,1,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    requestQueue.add(unixRequest);
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Fetches every linked account with the action getAllAccounts. AccountsResponseListener
     * handles the reply and AccountsErrorListener the failure.
     */
    public void populateAccountsList() {
        try {
            // Pauses the calling thread for 2000 ms before building the request. If interrupted,
            // it reports the exception and carries on.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            reportCrash("populateAccountsList", sw.toString());
        }
        String dashboardUrl = getString(R.string.dashboard_service_url);

        JSONObject jsonRequest = new JSONObject();

        try {
            jsonRequest.put("action", "getAllAccounts");
            jsonRequest.put("username", username);
        } catch (JSONException je) {
            StringWriter sw = new StringWriter();
            je.printStackTrace(new PrintWriter(sw));
            reportCrash("populateAccountsList", sw.toString());
        }
        showProgress();
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, dashboardUrl, jsonRequest, new AccountsResponseListener(this), new AccountsErrorListener(this));
        request.setRetryPolicy(new DefaultRetryPolicy(60000,1,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * Sends the same getDetails request as populatePreferences, but the reply goes to
     * PopulatePreferencesCallback. onCreate and onRestart both call it right after
     * populateSettings.
     */
    public void refreshPreferences() {
        String updateUrl = getString(R.string.update_preferences_url);

        JSONObject jsonRequest = new JSONObject();

        try {
            jsonRequest.put("action", "getDetails");
            jsonRequest.put("username", username);
        } catch (JSONException je) {
            StringWriter sw = new StringWriter();
            je.printStackTrace(new PrintWriter(sw));
            reportCrash("populatePreferences", sw.toString());
        }
        showProgress();
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, updateUrl, jsonRequest, new PopulatePreferencesCallback(this), new PreferencesErrorListener(this));
        request.setRetryPolicy(new DefaultRetryPolicy(60000,1,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);

    }


    /**
     * Loads the account settings with getDetails from the settings URL. SettingsResponseListener
     * and SettingsErrorListener take the outcome.
     */
    public void populateSettings() {
        String url = getString(R.string.update_settings_url);

        JSONObject jsonRequest = new JSONObject();

        try {
            jsonRequest.put("action", "getDetails");
            jsonRequest.put("username", username);
        } catch (JSONException je) {
            StringWriter sw = new StringWriter();
            je.printStackTrace(new PrintWriter(sw));
            reportCrash("populateSettings", sw.toString());
        }
        showProgress();
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonRequest, new SettingsResponseListener(this), new SettingsErrorListener(this));
        request.setRetryPolicy(new DefaultRetryPolicy(60000,1,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);

    }

    /**
     * Posts a crash report with the device type, the app version and a stackTrace field made of
     * the method label, a tab and the trace text, for example onCreate, tab, trace. The no-op
     * listeners ignore both the reply and any failure, so reporting never changes the screen.
     */
    public void reportCrash(String method, String message) {
    	 
        String postUrl = getString(R.string.crash_report_url);

        // Stays empty when the package lookup fails, and the report is still sent.
        String appVersion = "";
        try {
            appVersion = activity.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        JSONObject postRequest = new JSONObject();
        try {
            postRequest.put("deviceType", "android");
            postRequest.put("appVersion", appVersion);
            postRequest.put("stackTrace", method + "\t" + message);
        } catch (JSONException je) {
            showLoginScreen();
        }

        JsonObjectRequest jsonReportRequest = new JsonObjectRequest(Request.Method.POST, postUrl, postRequest, NoopResponseListener.INSTANCE, NoopErrorListener.INSTANCE);

        jsonReportRequest.setRetryPolicy(new DefaultRetryPolicy(60000,1,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(jsonReportRequest);
    }

    /**
     * Marks only the first account whose display name equals the given name as disabled. No match
     * leaves the list unchanged, and the adapter is not notified in this method.
     */
    public void deactivateAccount(String accountName) {
        for(DriveAccount account : accounts){
            if(account.displayName.equals(accountName)){
                account.enabled = false;
                break;
            }
        }
    }

    /**
     * Renames only the first account with the old display name. Later duplicates keep the old
     * name, and a name that is not found changes nothing.
     */
    public final void renameAccount(String oldAccountName, String newAccountName) {
        for(DriveAccount account : accounts){
            if(account.displayName.equals(oldAccountName)){
                account.displayName = newAccountName;
                break;
            }
        }
    }

    /**
     * Shows an upgrade notice whose single OK button only closes it, because its listener is a
     * no-op and AlertDialog buttons dismiss the dialog on their own.
     */
    public final void showUpgradeDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity, R.style.CustomAlertDialogLight);
        builder.setTitle(R.string.upgrade_app);
        builder.setMessage(R.string.feature_in_mivinex_pro);
        // Setting mCancelable to false on the builder's params stops back presses and outside taps
        // from closing the dialog.
        builder.P.mCancelable = false;
        builder.setPositiveButton(R.string.ok, NoopDialogClickListener.INSTANCE);
        final androidx.appcompat.app.AlertDialog dialog = builder.create();
        // The message view exists only once the dialog is shown, so the link and gravity setup
        // must come after this call. LinkMovementMethod makes links inside the message clickable.
        dialog.show();
        ((TextView) dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
        ((TextView) dialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * Handles sign-in results by request code: 9001 from the Google sign-in intent and 9002 from
     * DashboardWebView for OneDrive. Each branch turns the returned auth code into a
     * HeaderSdkRequest to its provider's service, carrying the username, accountName and
     * reauthenticate flag.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == 9001){
            // The Google branch does not check resultCode. A cancelled or failed sign-in surfaces
            // as an ApiException from getResult, which is reported and shown as a generic error.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            GoogleSignInAccount account;
            try {
                account = task.getResult(ApiException.class);
                // A null account ends the branch without any message.
                if(account == null){
                    return;
                }
            } catch (ApiException e) {
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                reportCrash("handleSignInResult", sw.toString());
                Toast.makeText(activity, getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                return;
            }
            // Only this server auth code is sent to the Drive service, not a token from the
            // sign-in.
            String authCode = account.getServerAuthCode();
            String url = getString(R.string.gdrive_service_url);

            JSONObject jsonRequest = new JSONObject();
            try {
                jsonRequest.put("username" , username);
                jsonRequest.put("accountName" , accountName);
                jsonRequest.put("authCode", authCode);
                jsonRequest.put("reauthenticate", reauthenticate);
            } catch (JSONException e) {
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                reportCrash("addGDriveAccount", sw.toString());
            }
            showProgress();
            JsonObjectRequest accountRequest = new HeaderSdkRequest(this, Request.Method.POST, url, jsonRequest, new GDriveAccountResponseListener(this), new GDriveAccountErrorListener(this));
            accountRequest.setRetryPolicy(new DefaultRetryPolicy(60000,1,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(accountRequest);

        }
        if(requestCode == 9002) {
            // Any result other than RESULT_OK, such as backing out of the web view, shows a
            // generic error and sends nothing.
            if (resultCode != RESULT_OK) {
                Toast.makeText(activity, getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                return;
            }
            // The web view returns the redirect URL as the result data.
            String url = data.getData().toString();
            // The text before the first = must end in code. For x?code=ABC the key is x?code and
            // the auth code sent is ABC.
            String key = url.split("=")[0];
            // Any other first key sends nothing and shows no message.
            if (key.endsWith("code")) {
                String onedriveAuthCode = url.split("=")[1];
                String onedriveUrl = getString(R.string.onedrive_service_url);

                JSONObject jsonRequest = new JSONObject();
                try {
                    jsonRequest.put("username", username);
                    jsonRequest.put("accountName", accountName);
                    jsonRequest.put("authCode", onedriveAuthCode);
                    jsonRequest.put("reauthenticate", reauthenticate);
                } catch (JSONException e) {
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    reportCrash("addOnedriveAccount", sw.toString());
                }
                showProgress();
                JsonObjectRequest onedriveRequest = new HeaderSdkRequest(this, Request.Method.POST, onedriveUrl, jsonRequest, new AddOnedriveAccountCallback(this), new OneDriveAccountErrorListener(this));
                onedriveRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                requestQueue.add(onedriveRequest);
            }
        }
    }

    /**
     * Checks the access key, secret key and region in that order and stops at the first one that
     * is blank after trimming, setting an error on its input layout. An access key of two spaces,
     * for example, marks the access key field and leaves the other two unchecked. Valid fields
     * have their error cleared, and the untrimmed values are posted to the S3 service.
     */
    public void onAddS3DriveAccount(View view) {
        String url = getString(R.string.s3drive_service_url);

        JSONObject jsonRequest = new JSONObject();
        try {
            TextView accessKeyEdit = findViewById(R.id.EditAccessKey);
            TextView secretKeyEdit = findViewById(R.id.EditSecretKey);
            TextView regionEdit = findViewById(R.id.EditRegion);

            String accessKey = accessKeyEdit.getText().toString();
            TextInputLayout accessKeyLayout = findViewById(R.id.TextInputLayout_addAccessKey);
            if (TextUtils.isEmpty(accessKey.trim())) {
                accessKeyLayout.setError(getString(R.string.invalid_access_key));
                return;
            } else {
                accessKeyLayout.setError(null);
            }

            String secretKey = secretKeyEdit.getText().toString();
            TextInputLayout secretKeyLayout = findViewById(R.id.TextInputLayout_addSecretKey);
            if (TextUtils.isEmpty(secretKey.trim())) {
                secretKeyLayout.setError(getString(R.string.invalid_secret_key));
                return;
            } else {
                secretKeyLayout.setError(null);
            }

            String region = regionEdit.getText().toString();
            TextInputLayout regionLayout = findViewById(R.id.TextInputLayout_addRegion);
            if (TextUtils.isEmpty(region.trim())) {
                regionLayout.setError(getString(R.string.invalid_region));
                return;
            } else {
                regionLayout.setError(null);
            }
            jsonRequest.put("username" , username);
            jsonRequest.put("accessKey", accessKey);
            jsonRequest.put("secretAccessKey" , secretKey);
            jsonRequest.put("region" , region);

        } catch (JSONException e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            reportCrash("onAddS3DriveAccount", sw.toString());
        }
        showProgress();
        JsonObjectRequest s3Request = new JsonObjectRequest(Request.Method.POST, url, jsonRequest, new AddS3DriveAccountCallback(this), new S3AccountErrorListener(this));
        s3Request.setRetryPolicy(new DefaultRetryPolicy(60000,1,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(s3Request);

    }

    /**
     * Each resume resets the panels to the account summary, then checks AuthActivity.result for a
     * finished Dropbox sign-in. A credential is built only when the token, secret and uid extras
     * are all non-empty.
     */
    @Override
    public void onResume() {
        super.onResume();
        findViewById(R.id.accountSummary).setVisibility(View.VISIBLE);
        findViewById(R.id.updateSettings).setVisibility(View.INVISIBLE);
        findViewById(R.id.updatePreferences).setVisibility(View.INVISIBLE);
        Intent authResult = AuthActivity.result;
        String accessToken = null;
        DbxCredential credential;
        if (authResult != null) {
            String token = authResult.getStringExtra("ACCESS_TOKEN");
            String secret = authResult.getStringExtra("ACCESS_SECRET");
            String uid = authResult.getStringExtra("UID");
            if (token != null && !"".equals(token) && secret != null && !"".equals(secret)
                    && uid != null && !"".equals(uid)) {
                String consumerKey = authResult.getStringExtra("CONSUMER_KEY");
                String refreshToken = authResult.getStringExtra("REFRESH_TOKEN");
                // A missing EXPIRES_AT extra yields -1, which becomes a null expiry. Any value
                // from 0 upward is kept.
                long expiresAt = authResult.getLongExtra("EXPIRES_AT", -1L);
                Long expiresAtValue = expiresAt >= 0L ? Long.valueOf(expiresAt) : null;
                // The credential's access token comes from the ACCESS_SECRET extra, and that is
                // the value later sent as accessToken.
                credential = new DbxCredential(secret, expiresAtValue, refreshToken, consumerKey, null);
            } else {
                credential = null;
            }
        } else {
            credential = null;
        }
        if (credential != null) {
            accessToken = credential.getAccessToken();
        }
        // authFromDropbox stops instances that did not start the Dropbox sign-in from posting the
        // token. This includes the dashboard restarted below, which gets the extra set to true.
        if(accessToken != null && !authFromDropbox) {
            JSONObject postRequest = new JSONObject();
            try {
                postRequest.put("username", username);
                postRequest.put("accessToken", accessToken);
            } catch (JSONException e) {
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                reportCrash("onResume", sw.toString());
            }
            showProgress();
            String postUrl = getString(R.string.dropbox_service_url);
            JsonObjectRequest jsonRequest = new DropboxHeaderSdkRequest(this, Request.Method.POST, postUrl, postRequest, new DropboxAccountResponseListener(this), new DropboxAccountErrorListener(this));
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(60000,1,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonRequest);
            // Starts a new dashboard with the username and the role's text form as extras. The
            // current instance is not finished here.
            Intent refresh = new Intent(activity, activity.getClass());
            refresh.putExtra("dropboxAuthSuccess", true);
            refresh.putExtra("username", username);
            refresh.putExtra("role", userRole.toString());
            startActivity(refresh);
        }
    }

    /**
     * Requests the dashboard message with the action getDashboardMessage, using the same URL as
     * the accounts list. DashboardMessageResponseListener takes the reply.
     */
    public void populateDashboardMessage() {

        String url = getString(R.string.dashboard_service_url);

        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("action", "getDashboardMessage");
            jsonRequest.put("username", username);
        } catch (JSONException e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            reportCrash("populateDashboardMessage", sw.toString());
        }
        showProgress();
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonRequest, new DashboardMessageResponseListener(this), new DashboardMessageErrorListener(this));
        request.setRetryPolicy(new DefaultRetryPolicy(60000,1,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);

    }

    /**
     * Removes all web view cookies. From API 21 this runs asynchronously and notifies
     * LogoutCallback; older versions use the synchronous deprecated call. Failures are reported,
     * not thrown.
     */
    public void clearCookies() {
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            if (null != cookieManager) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    cookieManager.removeAllCookies(LogoutCallback.INSTANCE);
                } else {
                    //noinspection deprecation
                    cookieManager.removeAllCookie();
                }
            }
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            reportCrash("addOnedriveAccount", sw.toString());
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    public void showLoginScreen() {
        setContentView(R.layout.activity_main);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        ViewPager horizontalViewPager = findViewById(R.id.horizontalViewPager);
        horizontalViewPager.setAdapter(new SlidePagerAdapter(getSupportFragmentManager()));
        Intent intent = getIntent();
        String displayLogin = intent.getStringExtra(getString(R.string.display_login_message));
        if (null!=displayLogin && displayLogin.equals(getString(R.string.display_login))) {
            horizontalViewPager.setCurrentItem(horizontalViewPager.getCurrentItem() + 1);
        }
    }

    public void hideProgress() {
        if(null!= progressHolder){
            progressHolder.setVisibility(View.GONE);
        }
    }

    /**
     * Empties and hides the add-account container, so its child views must be added again before
     * it is shown next time.
     */
    public void hideAddAccountContainer() {
        LinearLayout addAccountContainer = findViewById(R.id.addAccountContainer);
        addAccountContainer.removeAllViews();
        addAccountContainer.setVisibility(View.GONE);
        addAccountVisible = false;
    }

    /**
     * Logs out by clearing cookies and the login, FTP, language and user preferences, blanking the
     * stored password, and starting MainActivity. For a deleted account, the display-login extra
     * is null and isDeleteAccount is true. Otherwise the extra carries the same display-login
     * value that showLoginScreen compares against, and isDeleteAccount is false.
     */
    public void logout(boolean deleteAccount) {
        clearCookies();
        SharedPreferences settings = getSharedPreferences(getString(R.string.login_pref_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        editor.apply();
        getSharedPreferences(getString(R.string.ftp_pref_name), Context.MODE_PRIVATE).edit().clear().apply();
        // The password preference is overwritten with an empty value instead of removed, so its
        // key remains.
        getSharedPreferences(getString(R.string.password_pref), Context.MODE_PRIVATE).edit().putString("password", "").apply();
        getSharedPreferences(getString(R.string.lang_pref_name), Context.MODE_PRIVATE).edit().clear().apply();
        getSharedPreferences(getString(R.string.user_pref_name), Context.MODE_PRIVATE).edit().clear().apply();
        Intent mainIntent = new Intent(this, MainActivity.class);
        if(deleteAccount){
            mainIntent.putExtra(getString(R.string.display_login_message),(String)null);
            mainIntent.putExtra("isDeleteAccount", true);
        }else{
            mainIntent.putExtra(getString(R.string.display_login_message), getString(R.string.display_login));
            mainIntent.putExtra("isDeleteAccount", false);
        }
        // This activity is not finished after MainActivity starts.
        startActivity(mainIntent);
    }


    /*
    * Shows the cloud drive icons and switches the FAB to its close icon
    * */
    public void showFabAsClose() {
        // Hides the add-account container first, so it is never shown together with the drive
        // icons.
        hideAddAccountContainer();
        findViewById(R.id.iconsContainer).setVisibility(View.VISIBLE);
        movableFab.setImageResource(R.drawable.ic_remove_white_24dp);
        driveIconsShown = true;
    }

    public void showProgress() {
        if(null!=progressHolder){
            progressHolder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sorts by DriveAccount.nameOrder and swaps the arrow views so the descending arrow shows
     * next. Nothing happens while accountsAdapter is null, even if accounts has entries.
     */
    public void sortByNameAsc() {
        if(accountsAdapter != null) {
            Collections.sort(accounts, DriveAccount.nameOrder);
            accountsAdapter.notifyDataSetChanged();
            findViewById(R.id.sortNameAsc).setVisibility(View.GONE);
            findViewById(R.id.sortNameDesc).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Descending order is the stable ascending sort followed by a reverse, so accounts with equal
     * names also swap places. For example, A1 then A2 ascending becomes A2 then A1.
     */
    public void sortByNameDesc() {
        if(accountsAdapter != null) {
            Collections.sort(accounts, DriveAccount.nameOrder);
            Collections.reverse(accounts);
            accountsAdapter.notifyDataSetChanged();
            findViewById(R.id.sortNameDesc).setVisibility(View.GONE);
            findViewById(R.id.sortNameAsc).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Uses typeThenNameOrder; the arrow swap follows the same pattern as sortByNameAsc.
     */
    public void sortByTypeAsc() {
        if(accountsAdapter != null) {
            Collections.sort(accounts, DriveAccount.typeThenNameOrder);
            accountsAdapter.notifyDataSetChanged();
            findViewById(R.id.sortTypeAsc).setVisibility(View.GONE);
            findViewById(R.id.sortTypeDesc).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Reverses the full typeThenNameOrder result, so ties within a type are reversed as well.
     */
    public void sortByTypeDesc() {
        if(accountsAdapter != null) {
            Collections.sort(accounts, DriveAccount.typeThenNameOrder);
            Collections.reverse(accounts);
            accountsAdapter.notifyDataSetChanged();
            findViewById(R.id.sortTypeDesc).setVisibility(View.GONE);
            findViewById(R.id.sortTypeAsc).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Returns the screen to the account summary without calling super, so this method never
     * finishes the activity.
     */
    @Override
    public void onBackPressed() {
        findViewById(R.id.accountSummary).setVisibility(View.VISIBLE);
        findViewById(R.id.updateSettings).setVisibility(View.INVISIBLE);
        findViewById(R.id.updatePreferences).setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.dashboard_menu, menu);
        return true;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The null checks cover a layout in which these panels no longer exist, such as after
            // showLoginScreen has replaced the dashboard.
            if (null != findViewById(R.id.accountSummary)) {
                findViewById(R.id.accountSummary).setVisibility(View.VISIBLE);
            }
            if (null != findViewById(R.id.updateSettings)) {
                findViewById(R.id.updateSettings).setVisibility(View.INVISIBLE);
            }
            if (null != findViewById(R.id.updatePreferences)) {
                findViewById(R.id.updatePreferences).setVisibility(View.INVISIBLE);
            }
            if (backPressArmed && (lastBackPressTime + 2000L) > System.currentTimeMillis()) {
                backPressArmed = false;
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                // The flag launches home in its own task, leaving this activity in the background
                // rather than finishing it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                return true;
            } else {
                backPressArmed = true;
                lastBackPressTime = System.currentTimeMillis();
            }
            // Reached only on an arming press, because the exit press has already returned.
            Toast.makeText(this, R.string.prompt_to_exit, Toast.LENGTH_SHORT).show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            if(item.getItemId() == R.id.updateSettingsMenuItem){
                findViewById(R.id.accountSummary).setVisibility(View.INVISIBLE);
                findViewById(R.id.updateSettings).setVisibility(View.VISIBLE);
                findViewById(R.id.updatePreferences).setVisibility(View.INVISIBLE);
            }
            if(item.getItemId() == R.id.updatePreferencesMenuItem){
                findViewById(R.id.accountSummary).setVisibility(View.INVISIBLE);
                findViewById(R.id.updateSettings).setVisibility(View.INVISIBLE);
                findViewById(R.id.updatePreferences).setVisibility(View.VISIBLE);
            }else  if(item.getItemId() == R.id.accountSummaryMenuItem){
                findViewById(R.id.accountSummary).setVisibility(View.VISIBLE);
                findViewById(R.id.updateSettings).setVisibility(View.INVISIBLE);
                findViewById(R.id.updatePreferences).setVisibility(View.INVISIBLE);
            }else  if(item.getItemId() == R.id.logout){
                logout(false);
            }else  if(item.getItemId() == R.id.feedback){
                // Feedback opens MainWebview with the feedback resource passed as the url extra.
                Intent feedbackIntent = new Intent(this, MainWebview.class);
                feedbackIntent.putExtra("url", getString(R.string.feedback));
                startActivity(feedbackIntent);
            }else  if(item.getItemId() == R.id.openWebsite){
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.vendor.example")));
            }
            return true;
        }


     @Override
     public void onRestart() {
         super.onRestart();
         populateAccountsList();
         populateSettings();
         refreshPreferences();
     }

    @Override
    public void onStop() {
        // Cancels pending requests tagged with this activity before stopping, so Volley delivers
        // no responses for them.
        requestQueue.cancelAll(activity);
        super.onStop();
    }
}
