/*
 * Runs FileManagerActivity and MainActivity under Robolectric against the service that
 * StandIn.start() brings up, and checks that uploads reach the drive. It covers files picked
 * through the chooser, files shared with ACTION_SEND or ACTION_SEND_MULTIPLE, and an upload whose
 * FTP login fails. Each test gets a user from signUp, writes small files into the app's files dir
 * and hands them over as FileProvider content URIs. Results are checked twice: once in the
 * activity's in-memory files list, and once by listing the drive root through post. Toasts,
 * dialogs and started intents are read from Robolectric shadows.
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

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;
import com.mivinex.syndoclib.ui.main.MainActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/** Uploads over FTPS into the drive: picked files, files shared to the app, a failed FTP login. */
@RunWith(AppTestRunner.class)
public class UploadTest {
    Application app;

    @Before
    public void setUp() {
        StandIn.start();
        // A new CookieManager for each test keeps cookies gathered in one test out of the next.
        CookieHandler.setDefault(new CookieManager());
        app = RuntimeEnvironment.getApplication();
        // The defaults MainActivity writes on its first start
        app.getSharedPreferences("col_pref", 0).edit().putString("columnCode", "date").commit();
        app.getSharedPreferences("lang_pref", 0).edit().putString("languageCode", "en").commit();
    }

    /** Stores the login as MainActivity does with "remember me". */
    static void remember(Context c, String user) {
        // Two preferences are written. login_pref holds the name and password, which the FTP login
        // reads, as the last test shows. username_pref holds the name alone.
        c.getSharedPreferences("login_pref", 0).edit().putString("username", user).putString("password", PASSWORD).commit();
        c.getSharedPreferences("username_pref", 0).edit().putString("username", user).commit();
    }

    /** Names in the root of the user's default drive, asked of the service. */
    static Set<String> driveNames() throws Exception {
        // Lists "/" of "My Drive 1" through the service rather than through an activity, so a name
        // found here was stored and not only shown in a list.
        JSONArray a = post("filemanager", "{\"action\":\"list\",\"fileId\":\"\",\"path\":\"/\",\"accountName\":\"My Drive 1\"}")
                .getJSONArray("data");
        Set<String> names = new HashSet<>();
        for (int i = 0; i < a.length(); i++) {
            names.add(a.getJSONObject(i).getString("name"));
        }
        return names;
    }

    static Uri file(Context c, String name) throws IOException {
        File f = new File(c.getFilesDir(), name);
        try (FileWriter w = new FileWriter(f)) {
            // The content is "content of " plus the name, for example "content of b.txt"; the
            // files are not empty.
            w.write("content of " + name);
        }
        // The authority is the package name plus ".provider"; FileProvider puts the file's
        // canonical path into the URI.
        return FileProvider.getUriForFile(c, c.getPackageName() + ".provider", f);
    }

    static FileManagerActivity openDrive(Intent intent, String user) {
        // The account named here, "My Drive 1", is the one driveNames lists, so an upload lands
        // where that check looks.
        intent.putExtra("username", user).putExtra("role", "silver").putExtra("accountName", "My Drive 1").putExtra("provider", "unix");
        // setup() runs create, start, postCreate, resume and visible, so the activity is fully up
        // before its menu is clicked.
        return Robolectric.buildActivity(FileManagerActivity.class, intent).setup().get();
    }

    static boolean listed(FileManagerActivity a, String name) {
        // Reads the activity's files list as it is now; callers poll it with StandIn.waitFor.
        return a.files.stream().anyMatch(f -> name.equals(f.name));
    }

    static void waitForToast(String text) {
        // Only the latest toast is compared. The count check keeps the wait false until some toast
        // has been shown.
        StandIn.waitFor(() -> ShadowToast.shownToastCount() > 0 && text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void pickedFilesUploadIntoCurrentFolder() throws Exception {
        String user = signUp();
        remember(app, user);
        FileManagerActivity fm = openDrive(new Intent(app, FileManagerActivity.class), user);
        shadowOf(fm).clickMenuItem(R.id.uploadFileMenuItem);
        // Clicking upload must start a chooser for a result; answering that same intent routes the
        // result back to the activity.
        Intent chooser = shadowOf(fm).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent picked = new Intent();
        picked.setClipData(new ClipData("files", new String[]{"text/plain"}, new ClipData.Item(file(app, "report-with-a-long-name.txt"))));
        // b.txt is added last, and once the upload is done the dialog's name field is expected to
        // show it.
        picked.getClipData().addItem(new ClipData.Item(file(app, "b.txt")));
        shadowOf(fm).receiveResult(chooser, Activity.RESULT_OK, picked);

        // The dialog is taken before the upload ends, because its views are still read after it is
        // dismissed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView name = dialog.findViewById(R.id.uploadingFileName);
        ProgressBar progress = dialog.findViewById(R.id.uploadProgressBar);
        waitForToast("Upload done.");
        assertFalse(dialog.isShowing());
        assertEquals("b.txt", name.getText().toString());
        // Once done, the bar stands at 100, its full value.
        assertEquals(100, progress.getProgress());
        StandIn.waitFor(() -> listed(fm, "report-with-a-long-name.txt") && listed(fm, "b.txt"));
        assertTrue(driveNames().containsAll(Set.of("report-with-a-long-name.txt", "b.txt")));
    }

    @Test
    public void sharedFileUploadsToDefaultDriveWhenLoggedIn() throws Exception {
        String user = signUp();
        remember(app, user);
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, file(app, "shared.txt"));
        FileManagerActivity fm = Robolectric.buildActivity(FileManagerActivity.class, send).setup().get();
        // Only the ACTION_SEND intent starts this upload; no menu click or chooser is involved.
        waitForToast("Upload done.");
        assertTrue(FileManagerActivity.openedFromShare);
        StandIn.waitFor(() -> listed(fm, "shared.txt"));
        assertTrue(driveNames().contains("shared.txt"));
    }

    @Test
    public void sharedFilesWaitForLoginWhenLoggedOut() throws Exception {
        String user = signUp();
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(file(app, "m1.txt"));
        uris.add(file(app, "m2.txt"));
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("text/plain").putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        // Finished in onCreate, it goes no further (a device starts and resumes it no more)
        FileManagerActivity first = Robolectric.buildActivity(FileManagerActivity.class, send).create().get();
        // Idles the main looper for one second of Robolectric time, so posted work that starts
        // MainActivity gets to run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        Intent toLogin = shadowOf(first).getNextStartedActivity();
        // Without remember, the user is logged out, so the share is sent to MainActivity.
        assertEquals(MainActivity.class.getName(), toLogin.getComponent().getClassName());
        // Logged out, nothing is uploaded before the login
        assertTrue(first.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, toLogin).setup().get();
        ((ViewPager) main.findViewById(R.id.horizontalViewPager)).setCurrentItem(1);
        // The pager's page 1 holds the login form; its field is waited for before it is used.
        StandIn.waitFor(() -> main.findViewById(R.id.loginUsername) != null);
        assertEquals(app.getString(R.string.please_login_to_upload), ShadowToast.getTextOfLatestToast());
        ((EditText) main.findViewById(R.id.loginUsername)).setText(user);
        ((EditText) main.findViewById(R.id.loginPassword)).setText(PASSWORD);
        main.findViewById(R.id.loginImageButton).performClick();
        Intent[] next = new Intent[1];
        // A one-element array lets the lambda keep the started intent, since a lambda can capture
        // only effectively final locals.
        StandIn.waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(FileManagerActivity.class.getName(), next[0].getComponent().getClassName());
        // Reset so that waitForToast cannot match a toast shown before the login.
        ShadowToast.reset();
        // Robolectric does not launch started activities, so the intent MainActivity built is
        // started by hand; this is the run that uploads m1.txt and m2.txt.
        Robolectric.buildActivity(FileManagerActivity.class, next[0]).setup();
        waitForToast("Upload done.");
        StandIn.waitFor(() -> {
            try {
                // driveNames throws checked exceptions, which this condition lambda cannot throw,
                // so they are rethrown as AssertionError to fail the test.
                return driveNames().containsAll(Set.of("m1.txt", "m2.txt"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void failedFtpLoginIsReportedAndUploadsNothing() throws Exception {
        String user = signUp();
        remember(app, user);
        FileManagerActivity fm = openDrive(new Intent(app, FileManagerActivity.class), user);
        // The FTP login reads the stored password: a wrong one fails it
        app.getSharedPreferences("login_pref", 0).edit().putString("password", "wrong-password").commit();
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(file(app, "never.txt"));
        // Runs UploadTask directly with the activity's request queue, so the upload uses the wrong
        // stored password and skips the chooser.
        new app.core.common.ui.actions.dialogs.UploadTask(fm, uris, fm.requestQueue).start();
        // The task still ends with "Upload done." after the failed login, so the error toast is
        // checked as well.
        waitForToast("Upload done.");
        assertTrue(ShadowToast.showedToast(app.getString(R.string.server_connection_error)));
        assertFalse(driveNames().contains("never.txt"));
    }
}
