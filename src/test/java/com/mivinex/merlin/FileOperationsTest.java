/*
 * Exercises FileManagerActivity under Robolectric against the service that StandIn posts to,
 * checking each file operation end to end: the dialog, its validation errors, the reloaded listing
 * and the bytes on disk. setUp signs up a user, seeds a drive folder with a.txt, b.txt and
 * docs/inner.txt, and fills the preferences the activity reads. Each test builds the activity with
 * open, selects entries and fires an action-mode item through menu, answers the dialog through
 * input or assertInputError, then waits with waitListed. menu snapshots the listing into before,
 * so waitListed accepts only a listing of new FileEntry objects. Download URLs are replayed with
 * nothing but the request's own cookie.
 */
package com.mivinex.merlin;

import static com.mivinex.merlin.StandIn.PASSWORD;
import static com.mivinex.merlin.StandIn.post;
import static com.mivinex.merlin.StandIn.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.filemanager.ui.FileEntry;
import standin.StandInService;

/** The file operations of the file manager's context menu, on drives of the stand-in service. */
@RunWith(AppTestRunner.class)
public class FileOperationsTest {
    /**
     * Name returned by signUp; open passes it as the username extra, and permissionsAndSharingLink
     * swaps it for a second account.
     */
    private String user;
    /**
     * Disk folder behind My Drive 1; tests write it to seed files and read it to check results
     * without going through the activity.
     */
    private File drive;
    /**
     * The activity under test; open replaces it, so helpers reading a.files always see the most
     * recently opened one.
     */
    private FileManagerActivity a;
    /** The listing before the operation: its new listing has other entries. */
    private List<FileEntry> before = List.of();

    /**
     * driveDir has the service create the drive and its docs folder first, so the files written
     * next land in a directory the service already lists.
     */
    @Before
    public void setUp() throws Exception {
        user = signUp();
        drive = driveDir("My Drive 1", "unix");
        write(drive, "a.txt", "alpha");
        write(drive, "b.txt", "beta");
        write(drive, "docs/inner.txt", "inner");
        Context ctx = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so these values are in place before any test builds the
        // activity.
        ctx.getSharedPreferences("login_pref", 0).edit().putString("username", user).putString("password", PASSWORD).commit();
        ctx.getSharedPreferences("username_pref", 0).edit().putString("username", user).commit();
        // Role silver makes share show the upgrade dialog; downloadOpenAndShare switches to gold
        // to get past it.
        ctx.getSharedPreferences("role_pref", 0).edit().putString("role", "silver").commit();
        // as the login and the dashboard store them
        ctx.getSharedPreferences("lang_pref", 0).edit().putString("languageCode", "en").commit();
        // Sort column for the listing.
        ctx.getSharedPreferences("col_pref", 0).edit().putString("columnCode", "date").commit();
        // These extensions are what compress and encrypt append: the tests expect pack.zip and
        // a.txt.enc.
        ctx.getSharedPreferences("user_pref", 0).edit().putString("compress_extension", ".zip")
                .putString("encrypt_extension", ".enc").commit();
    }

    /**
     * Create folder sits in the options menu, not the selection menu, so before is snapshotted
     * here by hand; idling the main looper lets the dialog show. An empty name and the existing
     * docs each leave the dialog open with an error before new succeeds.
     */
    @Test
    public void createFolder() throws Exception {
        open("My Drive 1", "unix");
        before = new ArrayList<>(a.files);
        shadowOf(a).clickMenuItem(R.id.createFolderMenuItem);
        shadowOf(Looper.getMainLooper()).idle();
        assertInputError("", R.string.dialog_name_required);
        assertInputError("docs", R.string.dialog_name_exists);
        input("new");
        waitListed("a.txt", "b.txt", "docs", "new");
        assertTrue(new File(drive, "new").isDirectory());
    }

    /**
     * The dialog is prefilled with the current name; b.txt collides, then c.txt succeeds, and
     * reading alpha back proves the file was renamed rather than recreated.
     */
    @Test
    public void renameFile() throws Exception {
        open("My Drive 1", "unix");
        menu(R.id.rename, "a.txt");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = d.findViewById(R.id.newName);
        assertEquals("a.txt", name.getText().toString());
        name.setText("b.txt");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The error is set on the field and the dialog stays open, so the next click reuses the
        // same EditText.
        assertEquals(a.getString(R.string.dialog_name_exists), name.getError().toString());
        name.setText("c.txt");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitListed("b.txt", "c.txt", "docs");
        assertFalse(d.isShowing());
        assertEquals("alpha", read(drive, "c.txt"));
    }

    /**
     * Posting an empty body to unix_service adds a second unix drive whose displayName is the
     * expected spinner entry; the wait for two accounts lets the move dialog's drive spinner list
     * both.
     */
    @Test
    public void copyAndMoveToFolderAndDrive() throws Exception {
        String secondName = post("unix_service", "{}").getString("displayName");
        File second = driveDir(secondName, "unix");
        open("My Drive 1", "unix");
        StandIn.waitFor(() -> a.accounts.size() >= 2);
        menu(R.id.copy, "a.txt");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The destination defaults to root, which is the source folder, hence the same-folder
        // error just below.
        assertEquals("/", ((EditText) d.findViewById(R.id.dialogInput)).getText().toString());
        assertInputError("", R.string.dialog_path_required);
        assertInputError("/", R.string.dialog_same_folder);
        input("/docs");
        // A copy leaves a.txt in root, so the listing names stay the same, yet waitListed still
        // waits for fresh entries.
        StandIn.waitFor(() -> !d.isShowing());
        assertEquals("alpha", read(drive, "docs/a.txt"));
        waitListed("a.txt", "b.txt", "docs");

        // With two entries selected both move; spinner position 1 is the second drive, confirmed
        // by comparing its name.
        menu(R.id.move, "a.txt", "b.txt");
        Spinner drives = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialogDrive);
        assertEquals(View.VISIBLE, drives.getVisibility());
        assertEquals(2, drives.getCount());
        drives.setSelection(1);
        assertEquals(secondName, drives.getSelectedItem());
        input("/");
        waitListed("docs");
        assertFalse(new File(drive, "a.txt").exists());
        assertEquals("alpha", read(second, "a.txt"));
        assertEquals("beta", read(second, "b.txt"));
    }

    /**
     * A single deletion confirms with one click; for several the message carries the count and the
     * details button lists each selected name in list order.
     */
    @Test
    public void deleteOneAndSeveral() throws Exception {
        open("My Drive 1", "unix");
        menu(R.id.delete, "a.txt");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitListed("b.txt", "docs");

        menu(R.id.delete, "b.txt", "docs");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(String.format(a.getString(R.string.delete_files_confirmation), 2),
                ((TextView) d.findViewById(R.id.removeModalText)).getText().toString());
        d.findViewById(R.id.showDetailsButton).performClick();
        ViewGroup list = d.findViewById(R.id.selectedItemsList);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getChildCount());
        assertEquals("b.txt", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("docs", ((TextView) list.getChildAt(1)).getText().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // No names means waiting for a new, empty listing; docs goes with the file inside it.
        waitListed();
        assertFalse(new File(drive, "docs").exists());
    }

    /**
     * The content loads asynchronously, so the test waits for alpha before typing; otherwise the
     * late load could overwrite the edit.
     */
    @Test
    public void editTextFile() throws Exception {
        open("My Drive 1", "unix");
        menu(R.id.edit, "a.txt");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        EditText content = d.findViewById(R.id.content);
        StandIn.waitFor(() -> content.getText().toString().equals("alpha"));
        content.setText("alpha\nbeta gamma");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.waitFor(() -> !d.isShowing());
        assertEquals("alpha\nbeta gamma", read(drive, "a.txt"));
        // The size is compared as a string; alpha, newline, beta, space, gamma is 5+1+4+1+5 = 16
        // bytes.
        StandIn.waitFor(() -> a.files.stream().anyMatch(f -> f.name.equals("a.txt") && "16".equals(f.size)));
    }

    /**
     * An empty password is rejected; pw-1 turns a.txt into a.txt.enc whose bytes differ from the
     * plain text.
     */
    @Test
    public void encryptAndDecryptWithPassword() throws Exception {
        open("My Drive 1", "unix");
        menu(R.id.encrypt, "a.txt");
        assertInputError("", R.string.dialog_password_required);
        input("pw-1");
        waitListed("a.txt.enc", "b.txt", "docs");
        assertFalse(Arrays.equals("alpha".getBytes(), Files.readAllBytes(new File(drive, "a.txt.enc").toPath())));

        menu(R.id.decrypt, "a.txt.enc");
        input("wrong");
        // A wrong password shows a toast and keeps the dialog open, so the next input reuses it.
        StandIn.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Wrong password"));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        input("pw-1");
        waitListed("a.txt", "b.txt", "docs");
        assertEquals("alpha", read(drive, "a.txt"));
    }

    /**
     * The archive name defaults to archive.zip; typing pack gets the extension added, giving
     * pack.zip.
     */
    @Test
    public void compressAndExtract() throws Exception {
        open("My Drive 1", "unix");
        menu(R.id.compress, "a.txt", "docs");
        assertEquals("archive.zip", ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialogInput)).getText().toString());
        input("pack");
        waitListed("a.txt", "b.txt", "docs", "pack.zip");
        menu(R.id.compress, "b.txt");
        // pack is rejected because pack.zip exists, so the duplicate check compares the name with
        // the extension added.
        assertInputError("pack", R.string.dialog_name_exists);
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // Clearing the selection keeps b.txt from staying checked when pack.zip is selected for
        // extraction.
        a.clearSelection();

        menu(R.id.extract, "pack.zip");
        // The folder name defaults to the archive name without .zip; a single space counts as no
        // name.
        assertEquals("pack", ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialogInput)).getText().toString());
        assertInputError(" ", R.string.dialog_name_required);
        input("unpacked");
        waitListed("a.txt", "b.txt", "docs", "pack.zip", "unpacked");
        assertEquals("alpha", read(drive, "unpacked/a.txt"));
        // Extraction rebuilds the nested folder, not just top-level files.
        assertEquals("inner", read(drive, "unpacked/docs/inner.txt"));
    }

    /**
     * The first user becomes the friend and a new user owns a linked Google drive; login_pref is
     * updated so the activity logs in as the owner.
     */
    @Test
    public void permissionsAndSharingLink() throws Exception {
        String friend = user;
        user = signUp();
        post("gdrive_service", "{\"accountName\":\"\",\"authCode\":\"stand-in-gdrive-client:x\",\"reauthenticate\":false}");
        File gdrive = driveDir("Google Drive 1", "gdrive");
        write(gdrive, "plan.txt", "plan");
        RuntimeEnvironment.getApplication().getSharedPreferences("login_pref", 0).edit().putString("username", user).commit();
        open("Google Drive 1", "gdrive");
        // before is still empty here, so any listing with these names passes.
        waitListed("docs", "plan.txt");
        menu(R.id.permissions, "plan.txt");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.VISIBLE, d.findViewById(R.id.addUserContainer).getVisibility());
        d.findViewById(R.id.addUserButton).performClick();
        ListView rows = d.findViewById(R.id.addUserListView);
        // Asking the adapter for row 0 returns the EditText of the row added by the button.
        EditText row = (EditText) rows.getAdapter().getView(0, null, rows);
        row.setText("nobody-" + friend);
        ((CheckBox) d.findViewById(R.id.addUserRead)).setChecked(false);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // With no right checked the dialog complains through a toast before sending anything.
        assertEquals(a.getString(R.string.dialog_rights_required), ShadowToast.getTextOfLatestToast());
        ((CheckBox) d.findViewById(R.id.addUserRead)).setChecked(true);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // An unknown user name is reported back by the service as a toast.
        StandIn.waitFor(() -> ("No other user is called nobody-" + friend).equals(ShadowToast.getTextOfLatestToast()));
        row.setText(friend);
        ((CheckBox) d.findViewById(R.id.addUserWrite)).setChecked(true);
        ((CheckBox) d.findViewById(R.id.signInRequired)).setChecked(true);
        ((CheckBox) d.findViewById(R.id.sendInvitation)).setChecked(true);
        ((EditText) d.findViewById(R.id.message)).setText("see the plan");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.waitFor(() -> !d.isShowing());
        waitListed("docs", "plan.txt");

        menu(R.id.permissions, "plan.txt");
        AlertDialog p = ShadowAlertDialog.getLatestAlertDialog();
        ListView shared = p.findViewById(R.id.sharedWithListView);
        StandIn.waitFor(() -> shared.getAdapter() != null && shared.getAdapter().getCount() == 1);
        // The shared-with row joins the user's name with the read and write labels; the sign-in
        // checkbox comes back checked from the saved permissions.
        assertEquals(friend + " (" + a.getString(R.string.read) + " " + a.getString(R.string.write) + ")", shared.getAdapter().getItem(0));
        assertTrue(((CheckBox) p.findViewById(R.id.signInRequired)).isChecked());
        ((Spinner) p.findViewById(R.id.sharingLinkAccess)).setSelection(1);
        p.findViewById(R.id.getSharingLink).performClick();
        EditText link = p.findViewById(R.id.sharingLink);
        StandIn.waitFor(() -> link.getText().toString().startsWith(StandInService.BASE + "/share/"));
        // Asks the service directly which access and link it stored: spinner position 1 maps to
        // edit, and the link must match the one shown.
        JSONObject perms = post("filemanager", "{\"action\":\"getPermissions\",\"fileId\":\"" + entry("plan.txt").key + "\"}").getJSONObject("data");
        assertEquals("edit", perms.getString("access"));
        assertEquals(link.getText().toString(), perms.getString("link"));
    }

    @Test
    public void downloadOpenAndShare() throws Exception {
        // A name with a space, hash and ampersand checks that the path query parameter decodes
        // back to the exact name.
        write(drive, "c #1 & 2.txt", "gamma");
        open("My Drive 1", "unix");
        menu(R.id.download, "c #1 & 2.txt");
        assertEquals("/c #1 & 2.txt", shadowOf(lastDownload()).getUri().getQueryParameter("path"));
        a.clearSelection();
        menu(R.id.download, "a.txt");
        DownloadManager.Request req = lastDownload();
        String url = shadowOf(req).getUri().toString();
        // The URL carries action=download and the entry's key; fetching it with only the cookie
        // must return the file's content.
        assertTrue(url, url.contains("action=download&fileId=" + entry("a.txt").key));
        assertEquals("alpha", new String(fetch(url, cookie(req)), StandardCharsets.UTF_8));
        // Ending selection mode makes the item click below open the file instead of toggling its
        // selection.
        a.actionMode.finish();

        ((ListView) a.findViewById(R.id.fileList)).performItemClick(null, indexOf("b.txt"), 0);
        assertTrue(shadowOf(lastDownload()).getUri().toString().contains("fileId=" + entry("b.txt").key));
        // The completion broadcast makes the activity view the downloaded b.txt as text/plain from
        // the Download folder.
        a.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        assertTrue(view.getData().getPath().endsWith("/Download/b.txt"));

        a.clearSelection();
        menu(R.id.share, "a.txt");
        // As silver, share only offers the upgrade dialog.
        assertEquals(a.getString(R.string.upgrade_app), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        a.clearSelection();
        // The role changes both on the service and in role_pref; the activity is reopened so it
        // reads the new role.
        StandInService.setRole(user, "gold");
        RuntimeEnvironment.getApplication().getSharedPreferences("role_pref", 0).edit().putString("role", "gold").commit();
        open("My Drive 1", "unix");
        menu(R.id.share, "a.txt");
        assertTrue(shadowOf(lastDownload()).getUri().toString().contains("fileId=" + entry("a.txt").key));
        a.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // After the share download completes, the activity sends the file's name as the text
        // extra.
        assertEquals("a.txt", share.getStringExtra(Intent.EXTRA_TEXT));
        // a later download's end opens and shares nothing
        a.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity returns null here because nothing was started since the share
        // intent was taken.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void uploadPickerOpensWithMediaPermission() {
        // With the media permission already granted, the upload item opens the chooser straight
        // away instead of asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        open("My Drive 1", "unix");
        shadowOf(a).clickMenuItem(R.id.uploadFileMenuItem);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivityForResult().intent.getAction());
    }

    /**
     * Selecting a file and a folder gives one zip download; entry names are sorted because their
     * order in the archive is not fixed, and the folder appears both as docs/ and through its
     * file.
     */
    @Test
    public void downloadSeveralAsZip() throws Exception {
        open("My Drive 1", "unix");
        menu(R.id.downloadAsZip, "a.txt", "docs");
        DownloadManager.Request req = lastDownload();
        assertTrue(shadowOf(req).getTitle().toString().endsWith("-mivinex-files.zip"));
        List<String> names = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(new java.io.ByteArrayInputStream(fetch(shadowOf(req).getUri().toString(), cookie(req))))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                names.add(e.getName());
            }
        }
        Collections.sort(names);
        assertEquals(List.of("a.txt", "docs/", "docs/inner.txt"), names);
    }

    // ---- helpers ----

    private void open(String account, String provider) {
        // setup drives the activity to resumed; the wait ends once the first listing arrives,
        // which for these drives always holds docs.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileManagerActivity.class)
                .putExtra("accountName", account).putExtra("provider", provider).putExtra("username", user);
        a = Robolectric.buildActivity(FileManagerActivity.class, intent).setup().get();
        StandIn.waitFor(() -> !a.files.isEmpty());
    }

    /** Selects the items on the list (the selection mode), then picks the operation from its menu. */
    private void menu(int id, String... names) {
        // Snapshot taken before selecting, so waitListed compares against the listing the
        // operation started from.
        before = new ArrayList<>(a.files);
        ListView list = a.findViewById(R.id.fileList);
        for (String name : names) {
            // Checking an item starts selection mode and creates actionMode; indexOf fails the
            // test if a name is not listed.
            list.setItemChecked(indexOf(name), true);
        }
        // An item hidden for this selection fails here instead of the action running anyway.
        assertTrue(a.actionMode.getMenu().findItem(id).isVisible());
        a.actionMode.getMenu().performIdentifierAction(id, 0);
        // Idling runs the posted work so the operation's dialog is showing when menu returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only for dialogs using the shared dialogInput field; rename and edit dialogs are driven
     * directly.
     */
    private void input(String text) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.dialogInput)).setText(text);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private void assertInputError(String text, int error) {
        input(text);
        EditText in = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialogInput);
        // String.valueOf turns a missing error into null, which then fails the comparison instead
        // of throwing.
        assertEquals(a.getString(error), String.valueOf(in.getError()));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /** Waits until the folder's new listing shows exactly these names. */
    private void waitListed(String... names) {
        // Objects are compared by identity: a reload builds new FileEntry objects, so any entry
        // still present from before means the old list is showing. Names must be passed in
        // ascending order, since the shown names are sorted before comparing.
        StandIn.waitFor(() -> {
            List<String> shown = new ArrayList<>();
            for (FileEntry f : a.files) {
                if (before.stream().anyMatch(o -> o == f)) {
                    return false;
                }
                shown.add(f.name);
            }
            Collections.sort(shown);
            return shown.equals(List.of(names));
        });
    }

    private int indexOf(String name) {
        // The position in a.files is the position passed to the ListView.
        return a.files.indexOf(entry(name));
    }

    private FileEntry entry(String name) {
        for (FileEntry f : a.files) {
            if (f.name.equals(name)) {
                return f;
            }
        }
        throw new AssertionError("not listed: " + name);
    }

    /**
     * Scans request ids 0 to 99 and keeps the highest one enqueued; it returns null if nothing was
     * enqueued in that range.
     */
    private static DownloadManager.Request lastDownload() {
        DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request last = null;
        for (long id = 0; id < 100; id++) {
            if (shadowOf(dm).getRequest(id) != null) {
                last = shadowOf(dm).getRequest(id);
            }
        }
        return last;
    }

    /** The Cookie header of the download request: the session's cookie. */
    private static String cookie(DownloadManager.Request req) {
        // Takes the first cookie in the default cookie store, expects it to be the SID session
        // cookie, and checks the request sends exactly that header.
        String sid = ((CookieManager) CookieHandler.getDefault()).getCookieStore().getCookies().get(0).toString();
        assertTrue(sid.startsWith("SID="));
        assertTrue(shadowOf(req).getRequestHeaders().contains(android.util.Pair.create("Cookie", sid)));
        return sid;
    }

    /** Fetches the URL as the download manager would, with only the request's cookie. */
    private static byte[] fetch(String url, String cookie) throws Exception {
        // Clearing the default handler stops HttpURLConnection adding stored cookies, so the fetch
        // works only if the request's header is enough; finally restores the handler even when the
        // fetch fails.
        CookieHandler saved = CookieHandler.getDefault();
        CookieHandler.setDefault(null);
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestProperty("Cookie", cookie);
            return c.getInputStream().readAllBytes();
        } finally {
            CookieHandler.setDefault(saved);
        }
    }

    /** The drive's folder under the stand-in's data dir (the service lists drives from disk). */
    private static File driveDir(String account, String provider) throws Exception {
        // Creating docs in root returns the new folder's key; without data in the reply, the first
        // entry of the root listing supplies a key instead.
        JSONObject r = post("filemanager", "{\"action\":\"createFolder\",\"accountName\":\"" + account + "\",\"view\":\"" + provider
                + "\",\"path\":\"/\",\"fileId\":\"\",\"name\":\"docs\"}");
        String key = r.has("data") ? r.getJSONObject("data").getString("key") : null;
        if (key == null) {
            r = post("filemanager", "{\"action\":\"list\",\"accountName\":\"" + account + "\",\"view\":\"" + provider + "\",\"path\":\"/\",\"fileId\":\"\"}");
            key = r.getJSONArray("data").getJSONObject(0).getString("key");
        }
        // Everything before the first dot of the key names the drive's folder, under a data
        // directory tied to this JVM's pid; a key without a dot makes substring throw.
        return new File("target/standin-data/run-" + ProcessHandle.current().pid() + "/drives/" + key.substring(0, key.indexOf('.')));
    }

    private static void write(File dir, String path, String text) throws Exception {
        File f = new File(dir, path);
        // mkdirs creates missing parents such as docs; an existing file is overwritten.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File dir, String path) throws Exception {
        // Decodes as UTF-8, matching write.
        return new String(Files.readAllBytes(new File(dir, path).toPath()), StandardCharsets.UTF_8);
    }
}
