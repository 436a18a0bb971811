/*
 * Tests the dashboard's drive accounts against the StandIn service, reusing DashboardTest's
 * helpers to sign up, log in and read the account list as a comma-joined string. Each add flow
 * starts an outside sign-in activity. The test builds that activity with Robolectric and hands its
 * result back through returnResult, or for Dropbox through a pause and resume. It then waits until
 * the list shows the new account after the default My Drive 1.
 */
package com.mivinex.merlin;

import static com.mivinex.merlin.DashboardTest.error;
import static com.mivinex.merlin.DashboardTest.logIn;
import static com.mivinex.merlin.DashboardTest.names;
import static com.mivinex.merlin.DashboardTest.open;
import static com.mivinex.merlin.StandIn.post;
import static com.mivinex.merlin.StandIn.signUp;
import static com.mivinex.merlin.DashboardTest.start;
import static com.mivinex.merlin.DashboardTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dropbox.core.android.AuthActivity;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;
import com.mivinex.syndoclib.ui.dashboard.DashboardWebView;
import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInService;

/** The dashboard's drive accounts: adding each kind, renaming, removing, opening. */
@RunWith(AppTestRunner.class)
public class DashboardAccountsTest {

    /**
     * Each provider button sits inside its own LinearLayout, and the view clicked is that layout's
     * first child.
     */
    private static View fabOf(DashboardActivity a, int layoutId) {
        return ((LinearLayout) a.findViewById(layoutId)).getChildAt(0);
    }

    /** Hands the result of the started stand-in activity back to the dashboard. */
    private static void returnResult(DashboardActivity a, Intent request, Activity finished) {
        // The started activity must already be finishing before its result code and data are read;
        // receiveResult then delivers them to the dashboard as the answer to that request.
        assertTrue(finished.isFinishing());
        shadowOf(a).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    @Test
    public void fabShowsAndHidesProviderIcons() throws Exception {
        DashboardActivity a = open(signUp());
        View icons = a.findViewById(R.id.iconsContainer);
        // The provider icons start hidden; each press of the main button flips them between GONE
        // and VISIBLE.
        assertEquals(View.GONE, icons.getVisibility());
        a.findViewById(R.id.fab).performClick();
        assertEquals(View.VISIBLE, icons.getVisibility());
        a.findViewById(R.id.fab).performClick();
        assertEquals(View.GONE, icons.getVisibility());
    }

    @Test
    public void addsGoogleDriveThroughSignIn() throws Exception {
        DashboardActivity a = open(signUp());
        a.findViewById(R.id.fab).performClick();
        fabOf(a, R.id.layoutFabGDrive).performClick();
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(9001, started.requestCode);
        // SignInHubActivity is only created, not resumed; returnResult requires it to be finishing
        // already after create.
        returnResult(a, started.intent, Robolectric.buildActivity(SignInHubActivity.class, started.intent).create().get());
        // The new account joins after the one every signed-up user starts with, named by its
        // provider and a running count.
        StandIn.waitFor(() -> names(a).equals("My Drive 1,Google Drive 1"));
        assertEquals("gdrive", a.accounts.get(1).providerType);
    }

    @Test
    public void addsOneDriveThroughConsentPage() throws Exception {
        DashboardActivity a = open(signUp());
        a.findViewById(R.id.fab).performClick();
        fabOf(a, R.id.layoutFabOneDrive).performClick();
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(DashboardWebView.class.getName(), started.intent.getComponent().getClassName());
        DashboardWebView page = Robolectric.buildActivity(DashboardWebView.class, started.intent).setup().get();
        // Robolectric's WebView loads nothing: fetch the consent page as it would and follow its redirect.
        HttpURLConnection c = (HttpURLConnection) new URL(started.intent.getStringExtra("url")).openConnection();
        // Redirects are not followed, so the 302 and its Location header can be read. That address
        // is where the WebView would go next, and it must contain code= for the override to return
        // true.
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
        String location = c.getHeaderField("Location");
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // Calling the client's shouldOverrideUrlLoading by hand plays the redirect; true means
        // DashboardWebView set RESULT_OK with the address as data and finished.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, location));
        returnResult(a, started.intent, page);
        StandIn.waitFor(() -> names(a).equals("My Drive 1,OneDrive 1"));
        assertEquals("onedrive", a.accounts.get(1).providerType);
    }

    @Test
    public void addsDropboxWithTokenReadOnResume() throws Exception {
        // Dropbox needs the controller and not just the activity, because the test has to pause
        // and resume the dashboard around AuthActivity.
        ActivityController<DashboardActivity> controller = start(logIn(signUp(), true));
        DashboardActivity a = controller.get();
        a.findViewById(R.id.fab).performClick();
        fabOf(a, R.id.layoutFabDropbox).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), started.getComponent().getClassName());
        // The dashboard goes to the background while AuthActivity runs; the resume afterwards is
        // where the account gets added.
        controller.pause();
        assertTrue(Robolectric.buildActivity(AuthActivity.class, started).create().get().isFinishing());
        controller.resume();
        StandIn.waitFor(() -> names(a).equals("My Drive 1,Dropbox 1"));
        // After adding, the dashboard starts itself again with dropboxAuthSuccess set to true.
        Intent refresh = shadowOf(a).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), refresh.getComponent().getClassName());
        assertTrue(refresh.getBooleanExtra("dropboxAuthSuccess", false));
        // The refreshed dashboard does not add it twice.
        assertEquals("My Drive 1,Dropbox 1", names(start(refresh).get()));
    }

    @Test
    public void addsS3DriveAfterKeyChecks() throws Exception {
        DashboardActivity a = open(signUp());
        a.findViewById(R.id.fab).performClick();
        fabOf(a, R.id.layoutFabS3Drive).performClick();
        LinearLayout form = a.findViewById(R.id.addAccountContainer);
        assertEquals(View.VISIBLE, form.getVisibility());
        // The S3 form takes the place of the provider icons, so the icons container is no longer
        // shown while the form is.
        assertFalse(a.findViewById(R.id.iconsContainer).isShown());
        // The form's last child is taken as its OK button.
        View ok = form.getChildAt(form.getChildCount() - 1);
        // Each press checks access key, secret key and region in that order and reports the first
        // field that fails, clearing the error of a field once it is accepted. AKIAWRONG passes
        // the form's check, yet the service refuses it further on.
        ok.performClick();
        assertEquals(a.getString(R.string.invalid_access_key), error(a, R.id.TextInputLayout_addAccessKey));
        type(a, R.id.EditAccessKey, "AKIAWRONG");
        ok.performClick();
        assertNull(error(a, R.id.TextInputLayout_addAccessKey));
        assertEquals(a.getString(R.string.invalid_secret_key), error(a, R.id.TextInputLayout_addSecretKey));
        type(a, R.id.EditSecretKey, "0123456789012345678901234567890123456789");
        ok.performClick();
        assertNull(error(a, R.id.TextInputLayout_addSecretKey));
        assertEquals(a.getString(R.string.invalid_region), error(a, R.id.TextInputLayout_addRegion));
        type(a, R.id.EditRegion, "us-east-1");
        ok.performClick();
        // The refusal arrives with the service's reply, so the message is waited for rather than
        // read at once.
        StandIn.waitFor(() -> a.findViewById(R.id.s3TextView).isShown());
        assertEquals(a.getString(R.string.s3_keys_refused), ((TextView) a.findViewById(R.id.s3TextView)).getText().toString());
        // Only the access key changes; the secret key and region typed earlier stay in the form
        // and are sent again.
        type(a, R.id.EditAccessKey, "AKIA0123456789ABCDEF");
        ok.performClick();
        StandIn.waitFor(() -> names(a).equals("My Drive 1,S3 Drive 1"));
        assertEquals(View.GONE, form.getVisibility());
    }

    @Test
    public void renamesDisplayNameOnPaidPlan() throws Exception {
        String user = signUp();
        // Display names are editable on a paid role; the free-plan case in DashboardTest gets an
        // upgrade dialog instead.
        StandInService.setRole(user, "gold");
        DashboardActivity a = open(user);
        ListView list = a.findViewById(R.id.accountsListView);
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.editDisplayName).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.saveDisplayName).getVisibility());
        TextView name = row.findViewById(R.id.accountName);
        // The error for an empty name appears asynchronously, so it is waited for, and its text is
        // compared literally rather than from resources.
        name.setText("");
        row.findViewById(R.id.saveDisplayName).performClick();
        StandIn.waitFor(() -> error(row, R.id.accountNameLayout) != null);
        assertEquals("Enter a name of 1 to 64 characters", error(row, R.id.accountNameLayout).toString());
        name.setText("Work");
        row.findViewById(R.id.saveDisplayName).performClick();
        // Only one account exists here, so the whole joined list equals the new name once the save
        // has gone through.
        StandIn.waitFor(() -> names(a).equals("Work"));
        assertNull(error(row, R.id.accountNameLayout));
        // The saved name is checked on the service side too, through getAllAccounts.
        assertEquals("Work", post("dashboard_service", new JSONObject().put("action", "getAllAccounts"))
                .getJSONArray("data").getJSONObject(0).getString("driveName"));
    }

    @Test
    public void removesAccountAfterConfirmingAndOpensOneInFileManager() throws Exception {
        String user = signUp();
        // A second unix account is created through the service before the dashboard opens, giving
        // My Drive 2 to remove.
        post("unix_service", new JSONObject());
        DashboardActivity a = open(user);
        assertEquals("My Drive 1,My Drive 2", names(a));
        ListView list = a.findViewById(R.id.accountsListView);
        list.getAdapter().getView(1, null, list).findViewById(R.id.removeAccount).performClick();
        // The confirmation dialog's message is the account's name; its positive button carries out
        // the removal.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("My Drive 2", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.waitFor(() -> names(a).equals("My Drive 1"));
        assertEquals(1, post("dashboard_service", new JSONObject().put("action", "getAllAccounts")).getJSONArray("data").length());

        list.getAdapter().getView(0, null, list).performClick();
        Intent fm = shadowOf(a).getNextStartedActivity();
        assertEquals(FileManagerActivity.class.getName(), fm.getComponent().getClassName());
        assertEquals("My Drive 1", fm.getStringExtra("accountName"));
        assertEquals("unix", fm.getStringExtra("provider"));
        // names the FTP folder that uploads stage in
        assertEquals(user, fm.getStringExtra("username"));
    }
}
