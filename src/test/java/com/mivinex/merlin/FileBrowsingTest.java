/*
 * Exercises FileManagerActivity end to end against StandIn's service. setUp signs up a user and
 * creates a folder through the filemanager endpoint, whose key locates the drive's directory on
 * disk. It fills that directory with files of known sizes and times and stores the preferences the
 * activity reads. Each test then calls open, which builds the activity and waits until the drive
 * list and root listing have arrived, and works through views, menu items and the activity's
 * fields. Listings arrive asynchronously, so steps that change folder or drive are followed by
 * settle or StandIn.waitFor before asserting.
 */
package com.mivinex.merlin;

import static com.mivinex.merlin.StandIn.PASSWORD;
import static com.mivinex.merlin.StandIn.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;
import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;
import com.mivinex.syndoclib.ui.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.filemanager.ui.DriveAccount;
import app.filemanager.ui.FileEntry;
import standin.StandInService;

/** Browsing drives and the device's storage in the file manager, against the stand-in service. */
@RunWith(AppTestRunner.class)
public class FileBrowsingTest {
    /**
     * Application context used to build intents and to read and write preference files by name.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    private String user;
    /**
     * Directory on disk behind My Drive 1 for this user; files written here appear in the drive's
     * listings.
     */
    private File drive;

    /** A new user, signed up over HTTP (the session cookie goes to the app's CookieManager), with a filled drive. */
    @Before
    public void signUp() throws Exception {
        user = StandIn.signUp();
        // The part of the returned key before its first dot names the drive's directory; the docs
        // folder made here is the one write("docs/inner.txt") later fills.
        String key = post("filemanager", "{\"action\":\"createFolder\",\"accountName\":\"My Drive 1\",\"path\":\"/\",\"fileId\":\"\",\"name\":\"docs\"}")
                .getJSONObject("data").getString("key");
        // The path includes this JVM's process id, so each run reads its own drives directory.
        drive = new File("target/standin-data/run-" + ProcessHandle.current().pid() + "/drives/" + key.substring(0, key.indexOf('.')));
        // empty is a folder with no children, used to check the empty-folder message.
        new File(drive, "empty").mkdir();
        // A modified value of 0 keeps the time of the write, so docs and inner.txt are newer than
        // the three dated files below.
        write("docs/inner.txt", "inner", 0);
        write("a.txt", "x", 1_000_000_000_000L);          // 09-09-2001
        // b.txt holds 19 bytes, shown as "19 B" in the details dialog; with a.txt at 1 byte and
        // c.bin at 4, the size order is a.txt, c.bin, b.txt and the date order is a.txt, c.bin,
        // b.txt as well.
        write("b.txt", "hello world, bigger", 1_600_000_000_000L); // 09-13-2020
        write("c.bin", "1234", 1_300_000_000_000L);       // 03-13-2011
        // The login and username preferences make the activity's requests run as this user;
        // columnCode date, language en and auto refresh no are the starting states later tests
        // expect in their dialogs.
        ctx.getSharedPreferences("login_pref", 0).edit().putString("username", user).putString("password", PASSWORD).commit();
        ctx.getSharedPreferences("username_pref", 0).edit().putString("username", user).commit();
        ctx.getSharedPreferences("role_pref", 0).edit().putString("role", "silver").commit();
        ctx.getSharedPreferences("user_pref", 0).edit().putString("compress_extension", ".zip").commit();
        ctx.getSharedPreferences("col_pref", 0).edit().putString("columnCode", "date").commit();
        ctx.getSharedPreferences("lang_pref", 0).edit().putString("languageCode", "en").commit();
        ctx.getSharedPreferences("auto_refresh_pref", 0).edit().putString("autoRefreshOption", "no").commit();
    }

    /**
     * Writes text as UTF-8 under drive, replacing any existing file; a positive modified sets the
     * time in epoch milliseconds and 0 leaves it as written.
     */
    private void write(String path, String text, long modified) throws Exception {
        File f = new File(drive, path);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        if (modified > 0) {
            f.setLastModified(modified);
        }
    }

    /** Opens the drive as the dashboard does and waits for its root and the drive list. */
    private FileManagerActivity open(String accountName, String provider, int files) {
        // The extras are what the activity is given on the way in from the dashboard: the drive
        // name and its provider.
        Intent intent = new Intent(ctx, FileManagerActivity.class).putExtra("accountName", accountName).putExtra("provider", provider);
        FileManagerActivity a = Robolectric.buildActivity(FileManagerActivity.class, intent).setup().get();
        // accounts fills and the spinner gets an adapter only once the drive list has come back;
        // spinner() also needs optionsMenu to exist.
        StandIn.waitFor(() -> !a.accounts.isEmpty() && spinner(a).getAdapter() != null);
        // The spinner's first selection (at its first layout, as on a device) lists the root again
        settle(a);
        // files is the entry count expected at the drive root; waiting on the size catches the
        // second listing that follows the spinner's selection.
        StandIn.waitFor(() -> a.files.size() == files);
        return a;
    }

    /** Lets frames pass, as on a device, until the spinner has reported its selection and every listing has come back. */
    private static void settle(FileManagerActivity a) {
        // Each pass advances the main looper by one 16 ms frame, then checks two private fields:
        // the spinner's mOldSelectedPosition equals the current selection only after its listener
        // has fired, and the request queue's mCurrentRequests set is empty once every pending
        // request has finished.
        StandIn.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            int fired = ReflectionHelpers.getField(spinner(a), "mOldSelectedPosition");
            return fired == spinner(a).getSelectedItemPosition()
                    && ((java.util.Set<?>) ReflectionHelpers.getField(a.requestQueue, "mCurrentRequests")).isEmpty();
        });
    }

    /**
     * Returns names in the activity's current order, so assertions on them also check sorting.
     */
    private static List<String> names(FileManagerActivity a) {
        List<String> n = new ArrayList<>();
        for (FileEntry f : a.files) {
            n.add(f.name);
        }
        return n;
    }

    private static int indexOf(FileManagerActivity a, String name) {
        return names(a).indexOf(name);
    }

    private static void click(FileManagerActivity a, String name) {
        ListView list = a.findViewById(R.id.fileList);
        // performItemClick with a null view runs the list's click listener for that row as a tap
        // would.
        list.performItemClick(null, indexOf(a, name), 0);
    }

    /** The texts of the list's rows: name | column. */
    private static List<String> rows(FileManagerActivity a) {
        // Rows are built from the adapter rather than from laid-out children, so rows off screen
        // are included; the second column shows whatever the current column choice selects, such
        // as date, owner or source drive.
        ListView list = a.findViewById(R.id.fileList);
        List<String> r = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            r.add(((TextView) row.findViewById(R.id.fileRowName)).getText() + "|" + ((TextView) row.findViewById(R.id.fileRowColumn)).getText());
        }
        return r;
    }

    private static Spinner spinner(FileManagerActivity a) {
        // The drive spinner is the action view of the accountsDropdown menu item, so it exists
        // only after the options menu has been created.
        return (Spinner) a.optionsMenu.findItem(R.id.accountsDropdown).getActionView();
    }

    private static void choose(FileManagerActivity a, String title) {
        Spinner s = spinner(a);
        // Matches adapter items by title, selects the match and settles so the new drive's listing
        // has arrived; a title with no match fails the test.
        for (int i = 0; i < s.getAdapter().getCount(); i++) {
            if (title.equals(s.getAdapter().getItem(i))) {
                s.setSelection(i);
                settle(a);
                return;
            }
        }
        throw new AssertionError("no drive " + title);
    }

    @Test
    public void opensDriveEntersFoldersAndGoesBackUp() {
        FileManagerActivity a = open("My Drive 1", "unix", 5);
        // The root lists files and folders together in name order.
        assertEquals(List.of("a.txt", "b.txt", "c.bin", "docs", "empty"), names(a));
        assertEquals(5, ((ListView) a.findViewById(R.id.fileList)).getAdapter().getCount());
        assertEquals(5, ((GridView) a.findViewById(R.id.filemanagerIconsView)).getAdapter().getCount());
        assertEquals(View.GONE, a.findViewById(R.id.emptyFolderMessage).getVisibility());

        click(a, "empty");
        StandIn.waitFor(() -> a.files.isEmpty());
        assertEquals(View.VISIBLE, a.findViewById(R.id.emptyFolderMessage).getVisibility());
        // breadcrumbs holds one entry per level: the root plus the folder entered.
        assertEquals(2, a.breadcrumbs.size());
        // Back inside a folder goes up one level rather than leaving the activity.
        a.onBackPressed();
        StandIn.waitFor(() -> a.files.size() == 5);
        assertEquals(1, a.breadcrumbs.size());

        click(a, "docs");
        StandIn.waitFor(() -> names(a).equals(List.of("inner.txt")));
        assertEquals(List.of("Home", "docs"), crumbTexts(a));
        // Clicking the Home crumb jumps straight to the root and trims the crumbs to one.
        crumb(a, 0).performClick();
        StandIn.waitFor(() -> a.files.size() == 5);
        assertEquals(List.of("Home"), crumbTexts(a));

        // Back at the root leaves the file manager and starts DashboardActivity.
        a.onBackPressed();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
    }

    private static View crumb(FileManagerActivity a, int i) {
        // The breadcrumb RecyclerView is measured and laid out by hand at 1000 by 100 pixels so it
        // creates its child views; child 0 is taken as the group holding one view per crumb.
        a.breadcrumbRecycler.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), 0);
        a.breadcrumbRecycler.layout(0, 0, 1000, 100);
        ViewGroup crumbs = (ViewGroup) a.breadcrumbRecycler.getChildAt(0);
        return crumbs.getChildAt(i).findViewById(R.id.breadcrumbText);
    }

    private static List<String> crumbTexts(FileManagerActivity a) {
        // crumb is called here only for its layout pass, so the children exist before they are
        // read.
        crumb(a, 0);
        ViewGroup crumbs = (ViewGroup) a.breadcrumbRecycler.getChildAt(0);
        List<String> t = new ArrayList<>();
        for (int i = 0; i < crumbs.getChildCount(); i++) {
            t.add(((TextView) crumbs.getChildAt(i).findViewById(R.id.breadcrumbText)).getText().toString());
        }
        return t;
    }

    @Test
    public void driveSpinnerListsDrivesAndAllDrivesView() throws Exception {
        // Posting to unix_service gives the user a second drive, My Drive 2, which the folder z
        // then fills.
        post("unix_service", "{}");
        post("filemanager", "{\"action\":\"createFolder\",\"accountName\":\"My Drive 2\",\"path\":\"/\",\"fileId\":\"\",\"name\":\"z\"}");
        FileManagerActivity a = open("My Drive 1", "unix", 5);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < spinner(a).getAdapter().getCount(); i++) {
            titles.add((String) spinner(a).getAdapter().getItem(i));
        }
        // The spinner lists the user's drives, then the two local storages, then the combined
        // view; entry 0, the drive that was opened, starts selected.
        assertEquals(List.of("My Drive 1", "My Drive 2", "Internal storage", "SD card", "allDrives"), titles);
        assertEquals(0, spinner(a).getSelectedItemPosition());

        choose(a, "My Drive 2");
        StandIn.waitFor(() -> names(a).equals(List.of("z")));

        choose(a, "allDrives");
        // allDrives lists both roots together, five entries from My Drive 1 plus z, and swaps the
        // date column for the source drive.
        StandIn.waitFor(() -> a.files.size() == 6);
        assertTrue(a.isSharedAccountView);
        assertEquals(View.VISIBLE, a.findViewById(R.id.sourceDriveHeaderContainer).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.dateHeaderContainer).getVisibility());
        // Each click on the source-drive header flips the sort by source drive: the first puts My
        // Drive 1 rows first and z last, the second puts z first.
        a.findViewById(R.id.sourceDrive).performClick();
        assertEquals("a.txt|My Drive 1", rows(a).get(0));
        assertEquals("z|My Drive 2", rows(a).get(5));
        a.findViewById(R.id.sourceDrive).performClick();
        assertEquals("z|My Drive 2", rows(a).get(0));
    }

    @Test
    public void browsesInternalAndExternalStorage() throws Exception {
        // Makes a Pictures folder holding a 2048-byte file in the external storage directory, so
        // it shows in the Internal storage listing.
        File root = Environment.getExternalStorageDirectory();
        new File(root, "Pictures").mkdirs();
        Files.write(new File(root, "Pictures/p.png").toPath(), new byte[2048]);
        FileManagerActivity a = open("My Drive 1", "unix", 5);

        choose(a, "Internal storage");
        StandIn.waitFor(() -> names(a).contains("Pictures"));
        // Internal storage starts at that directory's absolute path.
        assertEquals(root.getAbsolutePath(), a.currentFolder().path);
        click(a, "Pictures");
        // No wait follows this click, so the local listing is expected to be in place as soon as
        // the click returns; 2048 bytes show as 2.0 KB.
        assertEquals(List.of("p.png"), names(a));
        assertEquals("2.0 KB", a.files.get(0).size);
        assertEquals(2, a.breadcrumbs.size());
        a.onBackPressed();
        assertTrue(names(a).contains("Pictures"));

        choose(a, "SD card");
        // The SD card root comes from FileUtils, its listing must match the directory's entry
        // count on disk, and the provider switches to external.
        String card = app.core.common.FileUtils.getExternalStoragePath(a);
        assertEquals(card, a.currentFolder().path);
        assertEquals(new File(card).list().length, a.files.size());
        assertEquals("external", a.provider);
    }

    @Test
    public void sortsEachWayAndRefreshSortsNewestFirst() {
        FileManagerActivity a = open("My Drive 1", "unix", 5);
        // The first click on the name header sorts ascending, the second descending.
        a.findViewById(R.id.fileName).performClick();
        assertEquals(List.of("a.txt", "b.txt", "c.bin", "docs", "empty"), names(a));
        a.findViewById(R.id.fileName).performClick();
        assertEquals(List.of("empty", "docs", "c.bin", "b.txt", "a.txt"), names(a));

        a.findViewById(R.id.fileSize).performClick();
        // Ascending by size puts the two folders first and the files as a.txt (1 B), c.bin (4 B),
        // b.txt (19 B); descending puts the files first in reverse. Only file positions are
        // compared, leaving the folders' order between themselves unchecked.
        assertEquals(List.of("docs", "empty", "a.txt", "c.bin", "b.txt").subList(2, 5), names(a).subList(2, 5));
        a.findViewById(R.id.fileSize).performClick();
        assertEquals(List.of("b.txt", "c.bin", "a.txt"), names(a).subList(0, 3));
        // The sortSizeAsc arrow sets ascending again.
        a.findViewById(R.id.sortSizeAsc).performClick();
        assertEquals(List.of("a.txt", "c.bin", "b.txt"), names(a).subList(2, 5));

        // dates are shown in the user's format (MM-dd-yyyy hh:mm:ss): the order is by time, not by text
        a.findViewById(R.id.fileDate).performClick();
        // The folders were written during setUp, so they are newer than all three files; the first
        // click sorts newest first, giving the folders, then b.txt, c.bin, a.txt.
        assertEquals(List.of("b.txt", "c.bin", "a.txt"), names(a).subList(2, 5));
        a.findViewById(R.id.fileDate).performClick();
        assertEquals(List.of("a.txt", "c.bin", "b.txt"), names(a).subList(0, 3));
        a.findViewById(R.id.sortDateDesc).performClick();
        assertEquals(List.of("b.txt", "c.bin", "a.txt"), names(a).subList(2, 5));

        // For owner only the arrow shown is checked: the first click shows the descending arrow,
        // the second the ascending one, and clicking that arrow returns to descending, with all
        // five entries kept.
        a.findViewById(R.id.fileOwner).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.sortOwnerDesc).getVisibility());
        a.findViewById(R.id.fileOwner).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.sortOwnerAsc).getVisibility());
        a.findViewById(R.id.sortOwnerAsc).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.sortOwnerDesc).getVisibility());
        assertEquals(5, a.files.size());
    }

    @Test
    public void iconAndListViewsAndColumnChoice() throws Exception {
        FileManagerActivity a = open("My Drive 1", "unix", 5);
        // iconView swaps the grid in for the list and makes the listView menu item visible to
        // switch back.
        shadowOf(a).clickMenuItem(R.id.iconView);
        assertEquals(View.VISIBLE, a.findViewById(R.id.filemanagerIconsView).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.filemanagerListView).getVisibility());
        assertTrue(a.optionsMenu.findItem(R.id.listView).isVisible());
        shadowOf(a).clickMenuItem(R.id.listView);
        assertEquals(View.VISIBLE, a.findViewById(R.id.filemanagerListView).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.filemanagerIconsView).getVisibility());

        // the free plan gets the upgrade dialog
        a.findViewById(R.id.imgCustomColumns).performClick();
        Dialog up = ShadowDialog.getLatestDialog();
        // The dialog's text is read from the platform message view, android.R.id.message.
        assertEquals(a.getString(R.string.feature_in_mivinex_pro), ((TextView) up.findViewById(android.R.id.message)).getText().toString());
        up.dismiss();

        // The role is raised both on the service and in role_pref, then a new activity is opened
        // for the gold checks.
        StandInService.setRole(user, "gold");
        ctx.getSharedPreferences("role_pref", 0).edit().putString("role", "gold").commit();
        FileManagerActivity g = open("My Drive 1", "unix", 5);
        g.findViewById(R.id.imgCustomColumns).performClick();
        Dialog col = ShadowDialog.getLatestDialog();
        // The column dialog preselects the stored columnCode, date, and choosing owner stores it
        // at once.
        assertTrue(((RadioButton) col.findViewById(R.id.date)).isChecked());
        col.findViewById(R.id.owner).performClick();
        assertEquals("owner", ctx.getSharedPreferences("col_pref", 0).getString("columnCode", null));

        // Starting MainActivity again must not reset columnCode to its first-start value of date.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("owner", ctx.getSharedPreferences("col_pref", 0).getString("columnCode", null));
        FileManagerActivity o = open("My Drive 1", "unix", 5);
        assertEquals(View.VISIBLE, o.findViewById(R.id.ownerHeaderContainer).getVisibility());
        assertEquals(View.GONE, o.findViewById(R.id.dateHeaderContainer).getVisibility());
        // With the owner column, the row for a.txt shows the signed-up user's name.
        assertEquals("a.txt|" + user, rows(o).get(indexOf(o, "a.txt")));

        // a start that shows the login page (as after a logout) keeps it too
        ctx.getSharedPreferences("login_pref", 0).edit().clear().commit();
        LoginTest.open(new Intent(), LoginTest.LOGIN);
        assertEquals("owner", ctx.getSharedPreferences("col_pref", 0).getString("columnCode", null));
    }

    @Test
    public void languageChoiceIsStoredAndApplied() {
        FileManagerActivity a = open("My Drive 1", "unix", 5);
        // changeLang opens a dialog preselected to the stored en; picking de stores it at once.
        shadowOf(a).clickMenuItem(R.id.changeLang);
        Dialog lang = ShadowDialog.getLatestDialog();
        assertTrue(((RadioButton) lang.findViewById(R.id.en)).isChecked());
        lang.findViewById(R.id.de).performClick();
        assertEquals("de", ctx.getSharedPreferences("lang_pref", 0).getString("languageCode", null));
        FileManagerActivity d = open("My Drive 1", "unix", 5);
        // Only an activity opened after the change is checked, and its date header reads in
        // German.
        assertEquals("Geändert", ((TextView) d.findViewById(R.id.fileDate)).getText().toString());
    }

    @Test
    public void notificationsListedAndCleared() throws Exception {
        // The unix_service call leads to a notification naming My Drive 2, which must be the first
        // entry listed.
        post("unix_service", "{}");
        FileManagerActivity a = open("My Drive 1", "unix", 5);
        shadowOf(a).clickMenuItem(R.id.notifications);
        assertEquals(View.VISIBLE, a.findViewById(R.id.notificationsView).getVisibility());
        // The menu icon switches to the platform reminder icon once notifications have loaded,
        // which is the signal to read the list.
        StandIn.waitFor(() -> shadowOf(a.notificationsMenuItem.getIcon()).getCreatedFromResId() == android.R.drawable.ic_popup_reminder);
        ListView list = a.findViewById(R.id.notificationListView);
        assertEquals(a.notifications.size(), list.getAdapter().getCount());
        assertTrue(a.notifications.get(0).message.contains("My Drive 2"));

        // Clearing empties the local list, restores ic_notifications_24dp and removes them on the
        // server too, as the final getNotifications request confirms.
        a.findViewById(R.id.clearAllNotifications).performClick();
        StandIn.waitFor(() -> a.notifications.isEmpty());
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(R.drawable.ic_notifications_24dp, shadowOf(a.notificationsMenuItem.getIcon()).getCreatedFromResId());
        assertEquals(0, post("notifications", "{\"action\":\"getNotifications\"}").getJSONArray("data").length());
    }

    @Test
    public void searchListsMatchesAsSearchResults() {
        FileManagerActivity a = open("My Drive 1", "unix", 5);
        SearchView search = (SearchView) a.optionsMenu.findItem(R.id.searchBar).getActionView();
        // Search ignores case and reaches into subfolders: TXT matches the two root files and
        // inner.txt inside docs, and the results appear as a folder named Search Results.
        search.setText("TXT");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        StandIn.waitFor(() -> a.files.size() == 3);
        assertEquals(List.of("a.txt", "b.txt", "inner.txt"), names(a));
        assertEquals("Search Results", a.currentFolder().name);

        // A query with no match empties the list and shows the empty-folder message.
        search.setText("nothing-like-this");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        StandIn.waitFor(() -> a.files.isEmpty());
        assertEquals(View.VISIBLE, a.findViewById(R.id.emptyFolderMessage).getVisibility());
    }

    @Test
    public void detailsOfFileAndFolder() {
        FileManagerActivity a = open("My Drive 1", "unix", 5);
        // selectedItem is set directly and handleMenuItem called with a RoboMenuItem, without
        // opening the item's menu.
        a.selectedItem = a.files.get(indexOf(a, "b.txt"));
        a.handleMenuItem(new RoboMenuItem(R.id.details));
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("b.txt", text(d, R.id.fileName));
        assertEquals("19 B", text(d, R.id.fileSize));
        assertEquals("My Drive 1", text(d, R.id.fileAccount));
        // The path joins the drive name and the file name, and the date is the entry's own date
        // string.
        assertEquals("My Drive 1/b.txt", text(d, R.id.filePath));
        assertEquals("unix", text(d, R.id.fileProvider));
        assertEquals(a.selectedItem.date, text(d, R.id.fileDate));
        assertEquals(View.VISIBLE, d.findViewById(R.id.sizeContainer).getVisibility());

        a.selectedItem = a.files.get(indexOf(a, "docs"));
        a.handleMenuItem(new RoboMenuItem(R.id.details));
        Dialog f = ShadowDialog.getLatestDialog();
        assertEquals("docs", text(f, R.id.fileName));
        // A folder's details hide the size row.
        assertEquals(View.GONE, f.findViewById(R.id.sizeContainer).getVisibility());
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void selectionModeMenuShowsAllowedOperations() {
        FileManagerActivity a = open("My Drive 1", "unix", 5);
        ListView list = a.findViewById(R.id.fileList);
        // Checking a row enters selection mode and starts an action mode whose menu shows only the
        // operations allowed for the current selection.
        list.setItemChecked(indexOf(a, "b.txt"), true);
        assertTrue(a.isSelectionMode);
        assertNotNull(a.actionMode);
        assertEquals(List.of("selectAll", "deselectAll", "details", "rename", "copy", "move", "delete", "edit", "encrypt",
                "decrypt", "compress", "download", "share", "permissions"), visible(a, a.actionMode.getMenu()));

        // Adding a folder to the selection hides the single-file operations and shows
        // downloadAsZip.
        list.setItemChecked(indexOf(a, "docs"), true);
        assertEquals(List.of("selectAll", "deselectAll", "copy", "move", "delete", "compress", "downloadAsZip"),
                visible(a, a.actionMode.getMenu()));

        // selectAll checks all five rows; deselectAll clears the selection and ends selection
        // mode.
        a.handleMenuItem(a.actionMode.getMenu().findItem(R.id.selectAll));
        assertEquals(5, a.selectedFiles.size());
        assertEquals(5, list.getCheckedItemCount());
        a.handleMenuItem(a.actionMode.getMenu().findItem(R.id.deselectAll));
        assertFalse(a.isSelectionMode);
        assertTrue(a.selectedFiles.isEmpty());
    }

    private static List<String> visible(FileManagerActivity a, Menu menu) {
        List<String> v = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                // Item ids become their resource entry names, so the expected lists read as menu
                // ids.
                v.add(a.getResources().getResourceEntryName(menu.getItem(i).getItemId()));
            }
        }
        return v;
    }

    @Test
    public void autoRefreshListsNewFilesAndExpiredSessionLogsInAgain() throws Exception {
        FileManagerActivity off = open("My Drive 1", "unix", 5);
        // Auto refresh starts at no; choosing yes stores it, and the activity opened next is the
        // one checked for refreshing.
        shadowOf(off).clickMenuItem(R.id.autoRefresh);
        Dialog choice = ShadowDialog.getLatestDialog();
        assertTrue(((RadioButton) choice.findViewById(R.id.no)).isChecked());
        choice.findViewById(R.id.yes).performClick();
        assertEquals("yes", ctx.getSharedPreferences("auto_refresh_pref", 0).getString("autoRefreshOption", null));
        FileManagerActivity a = open("My Drive 1", "unix", 5);
        write("d.txt", "new", 0);
        // Advancing the main looper by 61 seconds lets a refresh run after the new file is on
        // disk.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        StandIn.waitFor(() -> a.files.size() == 6);

        // With the server sessions expired, the next refresh still lists e.txt, so the activity
        // logs in again from the stored login, and the username preference keeps this user.
        StandInService.expireSessions();
        write("e.txt", "newer", 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        StandIn.waitFor(() -> a.files.size() == 7);
        assertTrue(names(a).contains("e.txt"));
        assertEquals(user, ctx.getSharedPreferences("username_pref", 0).getString("username", null));
    }
}
