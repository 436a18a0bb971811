/*
 * Tests the dashboard through Robolectric against the StandIn service, and holds the helpers that
 * the account tests import. logIn posts to login_service, writes the preferences the app writes
 * after a login, and returns the intent the dashboard is started with. start builds the activity
 * with setup, and loaded waits until the list, the banner, the settings form and a hidden progress
 * overlay are all in place. names, text, type and error read or set views by id, so each test
 * reads as a user's steps.
 */
package com.mivinex.merlin;

import static com.mivinex.merlin.StandIn.PASSWORD;
import static com.mivinex.merlin.StandIn.post;
import static com.mivinex.merlin.StandIn.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.google.android.material.textfield.TextInputLayout;
import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;
import com.mivinex.syndoclib.ui.main.MainActivity;
import com.mivinex.syndoclib.ui.main.MainWebview;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInService;

/** The dashboard as its user sees it: opening, sorting, panels, settings, preferences, account deletion. */
@RunWith(AppTestRunner.class)
public class DashboardTest {
    /** Logs in as the app does and stores what LoginResponseListener stores; answers its dashboard intent. */
    static Intent logIn(String user, boolean remember) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        JSONObject result = post("login_service", new JSONObject().put("username", user).put("password", PASSWORD))
                .getJSONObject("result");
        // The role comes from the login reply and is both stored and passed on, so the dashboard
        // sees the same plan the service holds.
        String role = result.getString("role");
        // Only a remembered login stores the username and password under login_pref_name;
        // expiredSessionLogsInAgainOrShowsLogin relies on this to choose between logging in again
        // and showing the login page.
        if (remember) {
            prefs(R.string.login_pref_name).edit().putString("username", user).putString("password", PASSWORD).apply();
            prefs(R.string.password_pref).edit().putString("password", PASSWORD).apply();
        }
        // FTP credentials, username and role are stored whether or not the login is remembered.
        prefs(R.string.ftp_pref_name).edit().putString("ftpUsername", user).putString("ftpPassword", PASSWORD).apply();
        prefs(R.string.username_pref).edit().putString("username", user).apply();
        prefs(R.string.role_pref).edit().putString("role", role).apply();
        return new Intent(app, DashboardActivity.class).putExtra("username", user).putExtra("role", role);
    }

    static SharedPreferences prefs(int name) {
        Context app = RuntimeEnvironment.getApplication();
        // Preference file names come from string resources, the same names the app uses, so tests
        // read and write the app's own files.
        return app.getSharedPreferences(app.getString(name), Context.MODE_PRIVATE);
    }

    /** Starts the dashboard and waits until its list, message and settings have come. */
    static ActivityController<DashboardActivity> start(Intent intent) {
        // setup runs create, start, post-create, resume and visible, so the activity is on screen
        // before loaded checks it.
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class, intent).setup();
        loaded(controller.get());
        return controller;
    }

    static DashboardActivity loaded(DashboardActivity a) {
        // EditName holding text is taken as the settings having arrived, and the progress overlay
        // must be hidden as well.
        StandIn.waitFor(() -> a.accountsAdapter != null && a.findViewById(R.id.bannerText).isShown()
                && text(a, R.id.EditName).length() > 0 && !a.findViewById(R.id.progressBarHolder).isShown());
        return a;
    }

    /** Logs in on MainActivity's login page, which closes, and starts the dashboard that it opens. */
    static DashboardActivity openFromLoginPage(String user, boolean remember) {
        MainActivity main = LoginTest.open(new Intent(), LoginTest.LOGIN);
        LoginTest.login(main, user, PASSWORD, remember);
        DashboardActivity a = start(LoginTest.started(main)).get();
        assertTrue(main.isFinishing());
        return a;
    }

    /** Saves the dark theme on the dashboard; answers the recreated (dark) dashboard once it has loaded. */
    static DashboardActivity saveDarkTheme(DashboardActivity a) {
        ((Spinner) a.findViewById(R.id.EditDarkTheme)).setSelection(0);
        // Selection 0 of EditDarkTheme is the dark choice. Saving preferences then recreates the
        // activity, so the old instance is destroyed and the new one has to be looked up among
        // resumed activities.
        a.findViewById(R.id.updatePreferencesButton).performClick();
        StandIn.waitFor(a::isDestroyed);
        // No controller returns the recreated dashboard, so it is found through the lifecycle
        // monitor as the resumed DashboardActivity.
        DashboardActivity dark = (DashboardActivity) ActivityLifecycleMonitorRegistry.getInstance()
                .getActivitiesInStage(Stage.RESUMED).stream().filter(r -> r instanceof DashboardActivity).findFirst().get();
        // UI_MODE_NIGHT_MASK keeps only the night bits of uiMode, so the check holds whatever
        // other mode bits are set.
        assertEquals(Configuration.UI_MODE_NIGHT_YES, dark.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        return loaded(dark);
    }

    static DashboardActivity open(String user) throws Exception {
        // Logs in with remember set, so login_pref_name holds the credentials.
        return start(logIn(user, true)).get();
    }

    static String text(DashboardActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(DashboardActivity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    static CharSequence error(DashboardActivity a, int layoutId) {
        return ((TextInputLayout) a.findViewById(layoutId)).getError();
    }

    /**
     * Same as the activity form, for views inside a list row that the adapter built.
     */
    static CharSequence error(View row, int layoutId) {
        return ((TextInputLayout) row.findViewById(layoutId)).getError();
    }

    /**
     * Rows are built by the adapter on each call rather than read from the screen, so every
     * account counts even if the list view has not laid it out; names are joined with commas.
     */
    static String names(DashboardActivity a) {
        StringBuilder names = new StringBuilder();
        ListView list = a.findViewById(R.id.accountsListView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Example: accounts My Drive 1 and Dropbox 1 give "My Drive 1,Dropbox 1", and no
            // accounts give an empty string.
            names.append(names.length() > 0 ? "," : "").append(((TextView) row.findViewById(R.id.accountName)).getText());
        }
        return names.toString();
    }

    @Test
    public void opensWithWelcomeAccountsMessageFormsAndFirstTimeTour() throws Exception {
        String user = signUp();
        DashboardActivity a = open(user);
        assertEquals("Welcome, " + user, text(a, R.id.textViewWelcome));
        assertEquals("My Drive 1", names(a));
        // The banner counts linked drives; a new user has exactly one, the default My Drive 1.
        assertTrue(text(a, R.id.bannerText).contains("1 drive(s) linked"));
        assertEquals(user + "@example.com", text(a, R.id.EditEmail));
        // A new user's defaults are compress extension .zip and dark theme off, which the spinner
        // holds as the string false.
        assertEquals(".zip", text(a, R.id.EditCompressExtension));
        assertEquals("false", ((Spinner) a.findViewById(R.id.EditDarkTheme)).getSelectedItem());

        // A first-time user gets a tour of two balloon popups. Closing the first hides it,
        // btnBallon shows it again, and next moves on to the list popup.
        assertTrue(a.addingBalloonPopup.isShowing());
        assertEquals(a.getString(R.string.click_here_to_add_cloud_drive), ((TextView) a.addingBalloonPopup.getContentView()
                .findViewById(R.id.messageTextView)).getText().toString());
        a.addingBalloonPopup.getContentView().findViewById(R.id.close_button).performClick();
        assertFalse(a.addingBalloonPopup.isShowing());
        a.findViewById(R.id.btnBallon).performClick();
        a.addingBalloonPopup.getContentView().findViewById(R.id.next_button).performClick();
        assertFalse(a.addingBalloonPopup.isShowing());
        assertTrue(a.listingBalloonPopup.isShowing());
        assertEquals(a.getString(R.string.you_will_see_the_added_drives_here), ((TextView) a.listingBalloonPopup.getContentView()
                .findViewById(R.id.messageTextView)).getText().toString());
        a.listingBalloonPopup.getContentView().findViewById(R.id.close_button).performClick();
        assertFalse(a.listingBalloonPopup.isShowing());

        // A second open by the same user shows no tour, and the popup is not even created.
        DashboardActivity again = open(user);
        assertNull(again.addingBalloonPopup);
    }

    @Test
    public void sortsByNameAndTypeBothWays() throws Exception {
        String user = signUp();
        // Three more accounts of different providers are added through the service, so the sort
        // has four rows to order.
        post("unix_service", new JSONObject());
        post("dropbox_service", new JSONObject().put("accessToken", "stand-in-dropbox-client:t1"));
        post("s3drive_service", new JSONObject().put("accessKey", "AKIA0123456789ABCDEF")
                .put("secretAccessKey", "0123456789012345678901234567890123456789").put("region", ""));
        DashboardActivity a = open(user);
        // Name order is by display name. Type order is by provider type, which here puts Dropbox
        // before S3 before the two unix drives. Each descending list is the exact reverse of its
        // ascending one.
        String byName = "Dropbox 1,My Drive 1,My Drive 2,S3 Drive 1";
        String byNameDesc = "S3 Drive 1,My Drive 2,My Drive 1,Dropbox 1";
        String byType = "Dropbox 1,S3 Drive 1,My Drive 1,My Drive 2";
        String byTypeDesc = "My Drive 2,My Drive 1,S3 Drive 1,Dropbox 1";
        // Clicking the column header toggles the direction, starting ascending; the arrow buttons
        // set one direction outright.
        a.findViewById(R.id.accountName).performClick();
        assertEquals(byName, names(a));
        a.findViewById(R.id.accountName).performClick();
        assertEquals(byNameDesc, names(a));
        a.findViewById(R.id.sortNameAsc).performClick();
        assertEquals(byName, names(a));
        a.findViewById(R.id.sortNameDesc).performClick();
        assertEquals(byNameDesc, names(a));

        a.findViewById(R.id.accountType).performClick();
        assertEquals(byType, names(a));
        a.findViewById(R.id.accountType).performClick();
        assertEquals(byTypeDesc, names(a));
        a.findViewById(R.id.sortTypeAsc).performClick();
        assertEquals(byType, names(a));
        a.findViewById(R.id.sortTypeDesc).performClick();
        assertEquals(byTypeDesc, names(a));
    }

    @Test
    public void updatesSettingsAfterChecks() throws Exception {
        String user = signUp();
        DashboardActivity a = open(user);
        View button = a.findViewById(R.id.updateSettingsButton);
        // Each press checks the fields in order and reports the first that fails: a blank name,
        // then an empty email or one without an at sign, then an old or new password that is too
        // short.
        type(a, R.id.EditName, " ");
        button.performClick();
        assertEquals(a.getString(R.string.invalid_name), error(a, R.id.TextInputLayout_editName));
        type(a, R.id.EditName, "New Name");
        type(a, R.id.EditEmail, "");
        button.performClick();
        assertNull(error(a, R.id.TextInputLayout_editName));
        assertEquals(a.getString(R.string.invalid_email), error(a, R.id.TextInputLayout_editEmail));
        type(a, R.id.EditEmail, "no-at-sign");
        button.performClick();
        assertEquals(a.getString(R.string.incorrect_email), error(a, R.id.TextInputLayout_editEmail));
        type(a, R.id.EditEmail, user + "@new.example");
        type(a, R.id.EditOldPassword, "short");
        button.performClick();
        assertEquals(a.getString(R.string.invalid_password), error(a, R.id.TextInputLayout_editOldPassword));
        type(a, R.id.EditOldPassword, "wrongpass1");
        type(a, R.id.EditNewPassword, "abc");
        button.performClick();
        assertEquals(a.getString(R.string.invalid_password), error(a, R.id.TextInputLayout_editNewPassword));
        assertFalse(a.findViewById(R.id.progressBarHolder).isShown());

        type(a, R.id.EditNewPassword, "newpass123");
        // wrongpass1 passes the length check but the service refuses it; the message shows while
        // the settings panel stays open.
        button.performClick();
        String incorrect = a.getString(R.string.update_settings_incorrect_password);
        StandIn.waitFor(() -> text(a, R.id.updateSettingsMessage).equals(incorrect));
        assertTrue(a.findViewById(R.id.updateSettings).getVisibility() == View.VISIBLE);

        type(a, R.id.EditOldPassword, PASSWORD);
        button.performClick();
        String success = a.getString(R.string.update_settings_success_message);
        StandIn.waitFor(() -> text(a, R.id.updateSettingsMessage).equals(success));
        assertEquals(a.getResources().getColor(R.color.green), ((TextView) a.findViewById(R.id.updateSettingsMessage)).getCurrentTextColor());
        assertEquals("", text(a, R.id.EditOldPassword));
        assertEquals("", text(a, R.id.EditNewPassword));
        // The new password is then proved by logging in with it through the service, and
        // getDetails returns the saved name and email.
        JSONObject login = post("login_service", new JSONObject().put("username", user).put("password", "newpass123"));
        assertTrue(login.getBoolean("success"));
        JSONObject details = post("update_settings", new JSONObject().put("action", "getDetails"));
        assertEquals("New Name", details.getString("name"));
        assertEquals(user + "@new.example", details.getString("email"));
    }

    @Test
    public void updatesPreferencesAfterChecksAndAppliesDarkTheme() throws Exception {
        String user = signUp();
        // The dashboard is opened from the login page without remember, so the dark-theme save
        // later has no stored credentials to fall back on.
        DashboardActivity a = openFromLoginPage(user, false);
        View button = a.findViewById(R.id.updatePreferencesButton);
        // A blank compress extension, then an empty encrypt extension, are each refused with the
        // error of their own field.
        type(a, R.id.EditCompressExtension, " ");
        button.performClick();
        assertEquals(a.getString(R.string.invalid_compress_extension), error(a, R.id.TextInputLayout_editCompressExtension));
        type(a, R.id.EditCompressExtension, "tar");
        type(a, R.id.EditEncryptExtension, "");
        button.performClick();
        assertNull(error(a, R.id.TextInputLayout_editCompressExtension));
        assertEquals(a.getString(R.string.invalid_encrypt_extension), error(a, R.id.TextInputLayout_editEncryptExtension));

        type(a, R.id.EditEncryptExtension, "sec");
        DashboardActivity dark = saveDarkTheme(a);
        SharedPreferences prefs = prefs(R.string.user_pref_name);
        assertEquals("true", prefs.getString("dark_theme", null));
        // The dark dashboard keeps the session: the user's drives, settings and preferences.
        assertEquals("My Drive 1", names(dark));
        assertEquals(user + "@example.com", text(dark, R.id.EditEmail));
        // sec was typed without a dot and comes back as .sec.
        assertEquals(".sec", text(dark, R.id.EditEncryptExtension));
        JSONObject saved = post("update_preferences", new JSONObject().put("action", "getDetails"));
        assertEquals("true", saved.getString("dark_theme"));
        assertEquals(".sec", saved.getString("encrypt_extension"));
        // The service keeps "tar" as ".tar"; the recreated (dark) dashboard stores what it reads back.
        StandIn.waitFor(() -> ".tar".equals(prefs.getString("compress_extension", null)));

        // That dashboard closes; a new user with the light theme logs in with "remember me".
        dark.finish();
        // AppCompat's default night mode is process-wide, so it is set back to light before the
        // next user and again at the end, keeping later tests light.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        // commit writes the clearing at once, so the next login starts without the earlier user's
        // preferences.
        prefs.edit().clear().commit();
        // The same dark-theme save is repeated for a remembered login starting from light; the
        // list must still show the new user's one drive.
        assertEquals("My Drive 1", names(saveDarkTheme(openFromLoginPage(signUp(), true))));
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    @Test
    public void deletesAccountAfterConfirming() throws Exception {
        String user = signUp();
        DashboardActivity a = open(user);
        a.findViewById(R.id.textViewDeleteAccount).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.delete_account), shadowOf(confirm).getTitle().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The next activity starts only after the service answers, so its start is awaited before
        // the intent is taken.
        StandIn.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isDeleteAccount", false));
        // The deleted user can no longer log in, and the remembered login is wiped from
        // preferences.
        assertFalse(post("login_service", new JSONObject().put("username", user).put("password", PASSWORD))
                .getBoolean("success"));
        assertTrue(prefs(R.string.login_pref_name).getAll().isEmpty());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.your_account_has_been_deleted), shadowOf(alert).getMessage().toString());
    }

    @Test
    public void menuPanelsPagesLogoutAndBackKey() throws Exception {
        DashboardActivity a = open(signUp());
        // The three menu panels replace each other: the one chosen turns VISIBLE and the one
        // before it turns INVISIBLE, not GONE.
        shadowOf(a).clickMenuItem(R.id.updateSettingsMenuItem);
        assertEquals(View.VISIBLE, a.findViewById(R.id.updateSettings).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.accountSummary).getVisibility());
        shadowOf(a).clickMenuItem(R.id.updatePreferencesMenuItem);
        assertEquals(View.VISIBLE, a.findViewById(R.id.updatePreferences).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.updateSettings).getVisibility());
        shadowOf(a).clickMenuItem(R.id.accountSummaryMenuItem);
        assertEquals(View.VISIBLE, a.findViewById(R.id.accountSummary).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.updatePreferences).getVisibility());

        shadowOf(a).clickMenuItem(R.id.feedback);
        Intent feedback = shadowOf(a).getNextStartedActivity();
        assertEquals(MainWebview.class.getName(), feedback.getComponent().getClassName());
        assertEquals(a.getString(R.string.feedback), feedback.getStringExtra("url"));
        shadowOf(a).clickMenuItem(R.id.openWebsite);
        Intent site = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertTrue(site.getData().toString().startsWith("https://"));

        shadowOf(a).clickMenuItem(R.id.updateSettingsMenuItem);
        // Back is pressed twice. The first press, away from the summary, returns to the summary
        // panel and toasts the exit prompt without leaving; the second sends the user to the home
        // screen.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(a.getString(R.string.prompt_to_exit), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, a.findViewById(R.id.accountSummary).getVisibility());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        Intent home = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));

        // Logout starts MainActivity on its login page and clears the login and FTP preferences;
        // the saved password is emptied rather than removed.
        shadowOf(a).clickMenuItem(R.id.logout);
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(a.getString(R.string.display_login), login.getStringExtra(a.getString(R.string.display_login_message)));
        assertTrue(prefs(R.string.login_pref_name).getAll().isEmpty());
        assertTrue(prefs(R.string.ftp_pref_name).getAll().isEmpty());
        assertEquals("", prefs(R.string.password_pref).getString("password", null));
    }

    @Test
    public void freePlanPencilShowsUpgradeDialog() throws Exception {
        DashboardActivity a = open(signUp());
        ListView list = a.findViewById(R.id.accountsListView);
        View row = list.getAdapter().getView(0, null, list);
        // On the free plan the pencil shows an upgrade dialog that cannot be cancelled and leaves
        // the save button hidden.
        row.findViewById(R.id.editDisplayName).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(a.getString(R.string.upgrade_app), shadowOf(dialog).getTitle().toString());
        assertEquals(a.getString(R.string.feature_in_mivinex_pro), shadowOf(dialog).getMessage().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, row.findViewById(R.id.saveDisplayName).getVisibility());
    }

    @Test
    public void expiredSessionLogsInAgainOrShowsLogin() throws Exception {
        String user = signUp();
        // expireSessions makes the service refuse the session that logIn opened, so the dashboard
        // has to recover on its own.
        Intent intent = logIn(user, true);
        StandInService.expireSessions();
        DashboardActivity a = Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
        StandIn.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        // With remembered credentials the dashboard logs in again and restarts itself for the same
        // user.
        Intent reload = shadowOf(a).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), reload.getComponent().getClassName());
        assertEquals(user, reload.getStringExtra("username"));
        assertEquals("My Drive 1", names(start(reload).get()));

        // Without a remembered login it cannot log in again and shows the login pager in place of
        // the dashboard: horizontalViewPager appears, the account list does not, and no activity
        // is started.
        prefs(R.string.login_pref_name).edit().clear().apply();
        String other = signUp();
        Intent noLogin = logIn(other, false);
        StandInService.expireSessions();
        DashboardActivity b = Robolectric.buildActivity(DashboardActivity.class, noLogin).setup().get();
        StandIn.waitFor(() -> b.findViewById(R.id.horizontalViewPager) != null);
        assertNull(b.findViewById(R.id.accountsListView));
        assertNull(shadowOf(b).getNextStartedActivity());
    }
}
