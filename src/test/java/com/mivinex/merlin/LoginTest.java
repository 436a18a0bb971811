/*
 * Drives MainActivity's pager pages under Robolectric to check login and sign-up. A test either
 * creates a user directly at the service with signupOverHttp or goes through the sign-up page,
 * then types into fields and clicks buttons. It checks three kinds of result: TextInputLayout
 * errors, the intent of the next started activity, and the SharedPreferences written. Local field
 * checks are asserted right after a click. Replies from the service are awaited through
 * StandIn.waitFor, which idles the main looper until a view shows or an activity start is
 * recorded. The static helpers are reused by PasswordRecoveryTest.
 */
package com.mivinex.merlin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.material.textfield.TextInputLayout;
import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;
import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;
import com.mivinex.syndoclib.ui.main.MainActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.filemanager.ui.DriveAccount;

/** Login and sign-up through MainActivity's pages, against the stand-in service. */
@RunWith(AppTestRunner.class)
public class LoginTest {
    /**
     * Pager item indices of the pages. open and the tests compare them with
     * horizontalViewPager.getCurrentItem(), so they have to follow the order of the pager's pages.
     */
    static final int LOGIN = 1, FORGOT = 2, RESET = 3, SIGNUP = 4;

    @Before
    public void setUp() {
        // Runs before every test, so the service answers both signupOverHttp and the app's own
        // requests. User names come from StandIn.newUserName, so users left by earlier tests in
        // the run don't clash with new ones.
        StandIn.start();
    }

    /** Starts MainActivity with no stored login and turns its pager to the page. */
    static MainActivity open(Intent intent, int page) {
        // setup() takes the activity through create, start, resume and visible, so the pager and
        // its page views exist before setCurrentItem is called.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        activity.horizontalViewPager.setCurrentItem(page);
        // The condition is true at once, so this idles the main looper a single time, running work
        // the page change posted before the caller reads the page's views.
        StandIn.waitFor(() -> true);
        return activity;
    }

    /** Taps into the field and types the text, as the user does. */
    static void type(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        // Focus comes before the text, in the order a user's tap then typing would produce.
        field.requestFocus();
        field.setText(text);
    }

    /**
     * Gives null when the layout shows no error; the tests use that null to check that a field
     * passed validation.
     */
    static CharSequence error(Activity activity, int layoutId) {
        return ((TextInputLayout) activity.findViewById(layoutId)).getError();
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * The file name is read from a string resource. Reading keys with a null default tells "never
     * written" apart from a stored empty string.
     */
    static SharedPreferences prefs(int nameId) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(string(nameId), Context.MODE_PRIVATE);
    }

    /** Waits for the activity to start another one, and returns that intent. */
    static Intent started(Activity activity) {
        // peek leaves the intent queued, so the wait does not consume it. getNextStartedActivity
        // then removes it, so a later call waits for a new start.
        StandIn.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The tests use it for status texts that appear only after the service's reply has been
     * handled on the main looper.
     */
    static void waitShown(Activity activity, int id) {
        StandIn.waitFor(() -> activity.findViewById(id).getVisibility() == View.VISIBLE);
    }

    /** Signs a user up straight at the service (a user made earlier, on another device). */
    static void signupOverHttp(String user, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(string(R.string.signup_service_url)).openConnection();
        // setDoOutput makes HttpURLConnection send a POST with the JSON body below.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(new JSONObject().put("email", user + "@example.com").put("username", user)
                    .put("password", password).toString().getBytes(StandardCharsets.UTF_8));
        }
        // Reading the input stream completes the request and throws on an HTTP error status. The
        // substring check needs "success":true written with no space.
        assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"success\":true"));
    }

    /** Types the login and taps the login button on the login page. */
    static void login(MainActivity activity, String user, String password, boolean remember) {
        // The checkbox is set on every call because tests reuse one activity for several logins.
        // Each click runs the local checks before the assertions that follow it.
        type(activity, R.id.loginUsername, user);
        type(activity, R.id.loginPassword, password);
        ((CheckBox) activity.findViewById(R.id.rememberMe)).setChecked(remember);
        activity.findViewById(R.id.loginImageButton).performClick();
    }

    @Test
    public void loginChecksFieldsThenRefusesWrongPassword() throws Exception {
        String user = StandIn.newUserName();
        signupOverHttp(user, "secret12");
        MainActivity activity = open(new Intent(), LOGIN);
        // A lone space is refused like an empty name, and only the username layout gets an error.
        login(activity, " ", "secret12", false);
        assertEquals(string(R.string.invalid_username), error(activity, R.id.loginTextInputLayoutUsername));
        // The username error clears, but "secret" is refused locally with invalid_password, and no
        // activity is started, so no login reached the service.
        login(activity, user, "secret", false);
        assertNull(error(activity, R.id.loginTextInputLayoutUsername));
        assertEquals(string(R.string.invalid_password), error(activity, R.id.loginTextInputLayoutPassword));
        assertNull(shadowOf(activity).peekNextStartedActivity());

        // "secret13" passes the local checks but is the wrong password at the service. After the
        // reply, loginTextView2 shows, nothing is started, and the progress overlay is GONE again.
        login(activity, user, "secret13", false);
        waitShown(activity, R.id.loginTextView2);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBarHolder).getVisibility());
    }

    @Test
    public void loginStoresCredentialsAndOpensDashboard() throws Exception {
        String user = StandIn.newUserName();
        signupOverHttp(user, "secret12");
        MainActivity activity = open(new Intent(), LOGIN);
        login(activity, user, "secret12", false);
        // Waits for the login reply, which must open DashboardActivity carrying the name and the
        // role the service gives this user.
        Intent dashboard = started(activity);
        assertEquals(DashboardActivity.class.getName(), dashboard.getComponent().getClassName());
        assertEquals(user, dashboard.getStringExtra("username"));
        assertEquals("silver", dashboard.getStringExtra("role"));
        // Without remember me, login_pref_name gets no username. The FTP, username and role
        // preferences are written anyway, and password_pref holds an empty string rather than the
        // password.
        assertNull(prefs(R.string.login_pref_name).getString("username", null));
        assertEquals(user, prefs(R.string.ftp_pref_name).getString("ftpUsername", null));
        assertEquals("secret12", prefs(R.string.ftp_pref_name).getString("ftpPassword", null));
        assertEquals(user, prefs(R.string.username_pref).getString("username", null));
        assertEquals("", prefs(R.string.password_pref).getString("password", null));
        assertEquals("silver", prefs(R.string.role_pref).getString("role", null));

        // "Remember me" keeps the login for the next start.
        activity = open(new Intent(), LOGIN);
        // A fresh activity on the same application, so the earlier preferences remain.
        // remember=true must now add username and password to login_pref_name.
        login(activity, user, "secret12", true);
        // Only drains the dashboard intent so the preferences can be read after the login
        // finished.
        started(activity);
        assertEquals(user, prefs(R.string.login_pref_name).getString("username", null));
        assertEquals("secret12", prefs(R.string.login_pref_name).getString("password", null));
    }

    @Test
    public void loginWithSharedFilesOpensFileManager() throws Exception {
        String user = StandIn.newUserName();
        signupOverHttp(user, "secret12");
        ArrayList<Uri> shared = new ArrayList<>();
        shared.add(Uri.parse("content://media/external/images/1"));
        // Mimics a share into the app: ACTION_SEND with a MIME type and the "ShareData" URI list,
        // plus the display-login extra.
        Intent intent = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra("ShareData", shared)
                .putExtra(string(R.string.display_login_message), string(R.string.display_login));
        // Built without open, so the activity itself has to choose the login page and show the
        // upload toast.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals(LOGIN, activity.horizontalViewPager.getCurrentItem());
        assertEquals(string(R.string.please_login_to_upload), ShadowToast.getTextOfLatestToast());
        login(activity, user, "secret12", false);
        // With shared data the login leads to FileManagerActivity instead of the dashboard,
        // carrying the URIs, action, type and user name on.
        Intent fm = started(activity);
        assertEquals(FileManagerActivity.class.getName(), fm.getComponent().getClassName());
        assertEquals(shared, fm.getSerializableExtra("ShareData"));
        assertEquals(Intent.ACTION_SEND, fm.getAction());
        assertEquals("image/png", fm.getType());
        assertEquals(user, fm.getStringExtra("username"));
    }

    @Test
    public void signupChecksFieldsAndKeysSubmit() throws Exception {
        MainActivity activity = open(new Intent(), SIGNUP);
        EditText password = activity.findViewById(R.id.signupPassword);
        type(activity, R.id.signupEmail, " ");
        // The DONE editor action on the password field submits the form like the button, so the
        // blank email gets invalid_email.
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(string(R.string.invalid_email), error(activity, R.id.signupTextInputLayoutSignupEmail));
        type(activity, R.id.signupEmail, "someone@example");
        // An Enter press, down then up, also submits. A malformed but non-empty email gets
        // incorrect_email, not invalid_email.
        password.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        password.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals(string(R.string.incorrect_email), error(activity, R.id.signupTextInputLayoutSignupEmail));
        type(activity, R.id.signupEmail, "someone@example.com");
        activity.findViewById(R.id.signupImageButton).performClick();
        assertNull(error(activity, R.id.signupTextInputLayoutSignupEmail));
        // Once the email is accepted its error clears and the still-empty username is reported.
        assertEquals(string(R.string.invalid_username), error(activity, R.id.signupTextInputLayoutSignupUsername));
        type(activity, R.id.signupUsername, StandIn.newUserName());
        // Padded with spaces around five letters, the password is refused with invalid_password.
        type(activity, R.id.signupPassword, "  abcde  ");
        activity.findViewById(R.id.signupImageButton).performClick();
        assertEquals(string(R.string.invalid_password), error(activity, R.id.signupTextInputLayoutSignupPassword));
        assertNull(shadowOf(activity).peekNextStartedActivity());

        // A taken username: the service refuses, the status text shows.
        String taken = StandIn.newUserName();
        // Registers the name first, so the app's sign-up passes the local checks but the service
        // refuses it. The "other." prefix keeps the email distinct, so only the username clashes.
        signupOverHttp(taken, "secret12");
        type(activity, R.id.signupEmail, "other." + taken + "@example.com");
        type(activity, R.id.signupUsername, taken);
        type(activity, R.id.signupPassword, "secret12");
        activity.findViewById(R.id.signupImageButton).performClick();
        waitShown(activity, R.id.signupTextView2);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Issue 3's end check: signed up and logged in through the screens, the dashboard lists the unix drive. */
    @Test
    public void signupThenLoginReachesDashboardWithDrive() {
        String user = StandIn.newUserName();
        MainActivity activity = open(new Intent(), SIGNUP);
        type(activity, R.id.signupEmail, user + "@example.com");
        type(activity, R.id.signupUsername, user);
        type(activity, R.id.signupPassword, "secret12");
        activity.findViewById(R.id.signupImageButton).performClick();
        // A successful sign-up goes straight to the dashboard and finishes MainActivity.
        Intent dashboard = started(activity);
        assertEquals(DashboardActivity.class.getName(), dashboard.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals(user, dashboard.getStringExtra("username"));
        // Signing up writes nothing at all into login_pref_name.
        assertTrue(prefs(R.string.login_pref_name).getAll().isEmpty());

        // Not asked to be remembered, the next start shows the login page.
        activity = open(new Intent(), LOGIN);
        login(activity, user, "secret12", false);
        dashboard = started(activity);
        // Robolectric only records the intent, so the test builds the dashboard from it by hand.
        DashboardActivity board = Robolectric.buildActivity(DashboardActivity.class, dashboard).setup().get();
        ListView list = board.findViewById(R.id.accountsListView);
        // The accounts list fills asynchronously. A new user must then have exactly one drive, "My
        // Drive 1" of provider type "unix".
        StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        DriveAccount drive = (DriveAccount) list.getAdapter().getItem(0);
        assertEquals("My Drive 1", drive.displayName);
        assertEquals("unix", drive.providerType);
    }
}
