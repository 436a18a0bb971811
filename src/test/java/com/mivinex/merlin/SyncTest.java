package com.mivinex.merlin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;
import com.mivinex.syndoclib.ui.utils.AutoSyncService;
import com.mivinex.syndoclib.ui.utils.UploadBackgroundService;
import com.mivinex.syndoclib.ui.utils.UploadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Set;

import app.core.common.ui.actions.dialogs.UploadTask;
import app.filemanager.ui.FileEntry;
import app.upload.ScheduledUploadReceiver;

/**
 * Backup and sync schedules: the frequency dialogs start the services, which upload the download
 * folder's files over FTPS into the current folder (a sync also downloads the folder's files the
 * device lacks), again every period and, once the task is removed, from the receivers; "no" stops
 * them.
 */
@RunWith(AppTestRunner.class)
public class SyncTest {
    /** The app names the shared storage "sdcard" relative to the process's folder, as on a device. */
    static final File SDCARD = new File("sdcard").getAbsoluteFile();
    Application app;
    String user;
    FileManagerActivity fm;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        CookieHandler.setDefault(new CookieManager());
        app = RuntimeEnvironment.getApplication();
        // The defaults MainActivity writes on its first start
        app.getSharedPreferences("col_pref", 0).edit().putString("columnCode", "date").commit();
        app.getSharedPreferences("freq_pref", 0).edit().putString("frequencyCode", "no").commit();
        app.getSharedPreferences("freq_sync_pref", 0).edit().putString("frequencySyncCode", "no").commit();
        ShadowEnvironment.setExternalStorageDirectory(SDCARD.toPath());
        ShadowDownloadManager.reset();
        user = StandIn.signUp();
        UploadTest.remember(app, user);
    }

    @After
    public void tearDown() throws Exception {
        try (var files = java.nio.file.Files.walk(SDCARD.toPath())) {
            files.sorted(java.util.Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
        }
    }

    static void write(File f) throws Exception {
        f.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(f)) {
            w.write("content of " + f.getName());
        }
    }

    static void waitForDrive(String... names) {
        StandIn.waitFor(() -> {
            try {
                return UploadTest.driveNames().containsAll(Set.of(names));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /** Sets the user's date format and overwrite flag at the service (the other preferences as they start). */
    static void prefs(String dateFormat, String overwrite) throws Exception {
        StandIn.post("update_preferences", "{\"date_format\":\"" + dateFormat + "\",\"compress_extension\":\"zip\","
                + "\"encrypt_extension\":\"enc\",\"overwrite_file\":\"" + overwrite + "\",\"dark_theme\":\"false\",\"shared_drives\":\"false\"}");
    }

    static void idleHours(int hours) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(hours));
    }

    FileManagerActivity chooseFrequency(FileManagerActivity fm, int menuItem, int radio) {
        // What the menu item opens once "all files access" is granted (the host's Environment can't say so)
        if (menuItem == R.id.backup) {
            fm.showBackupDialog();
        } else {
            fm.showSyncDialog();
        }
        ShadowDialog.getLatestDialog().findViewById(radio).performClick();
        return fm;
    }

    FileManagerActivity chooseFrequency(int menuItem, int radio) {
        return chooseFrequency(UploadTest.openDrive(new Intent(app, FileManagerActivity.class), user), menuItem, radio);
    }

    /** Chooses a 3-hour backup of Download/photos and starts the service as the system would. */
    ServiceController<UploadService> startBackup() throws Exception {
        prefs("MM-dd-yyyy hh:mm:ss", "false");
        write(new File(SDCARD, "Download/photos/p1.txt"));
        chooseFrequency(R.id.backup, R.id.three);
        assertTrue(new File(SDCARD, "Download/photos.zip").isFile());
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(UploadService.class.getName(), start.getComponent().getClassName());
        assertTrue(start.getBooleanExtra("isBackup", false));
        assertEquals(3, start.getIntExtra("frequency", 0));
        ServiceController<UploadService> service = Robolectric.buildService(UploadService.class, start).create().startCommand(0, 1);
        waitForDrive("photos.zip");
        return service;
    }

    @Test
    public void backupZipsDownloadFoldersAndUploadsThemEveryPeriodUntilNo() throws Exception {
        ServiceController<UploadService> service = startBackup();
        service.get().destPath = null; // started with no destPath, it uploads into the root too
        idleHours(3);
        waitForDrive("photos (1).zip");

        // "no" stops the upload service, and its repeat with it
        chooseFrequency(R.id.backup, R.id.no);
        assertEquals(UploadService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals("no", app.getSharedPreferences("freq_pref", 0).getString("frequencyCode", null));
        UploadService s = service.get();
        assertTrue(s.handler.hasCallbacks(s.periodicRunnable));
        service.destroy();
        assertFalse(s.handler.hasCallbacks(s.periodicRunnable));
    }

    @Test
    public void backupCarriesOnInReceiverWhenTaskIsRemoved() throws Exception {
        ServiceController<UploadService> service = startBackup();
        service.get().destPath = null; // handed over with no destPath, it goes into the root too
        service.get().onTaskRemoved(null);
        service.destroy();
        Intent handOver = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(UploadBackgroundService.class.getName(), handOver.getComponent().getClassName());
        UploadBackgroundService receiver = new UploadBackgroundService();
        receiver.onReceive(app, handOver);
        waitForDrive("photos (1).zip");
        idleHours(3);
        waitForDrive("photos (2).zip");
        // "no" stops the receiver's repeat too
        chooseFrequency(R.id.backup, R.id.no);
        idleHours(3);
        assertFalse(receiver.handler.hasCallbacks(receiver.periodicRunnable));
    }

    /**
     * Puts the given files on the drive's root through the app's upload, then chooses a 3-hour sync of
     * Download into it and starts the service, which uploads Download/notes.txt.
     */
    ServiceController<AutoSyncService> startSync(String dateFormat, String... onDrive) throws Exception {
        prefs(dateFormat, "false");
        write(new File(SDCARD, "Download/notes.txt"));
        fm = UploadTest.openDrive(new Intent(app, FileManagerActivity.class), user);
        ArrayList<Uri> uris = new ArrayList<>();
        for (String name : onDrive) {
            uris.add(UploadTest.file(app, name));
        }
        new UploadTask(fm, uris, fm.requestQueue).start();
        StandIn.waitFor(() -> Set.of(onDrive).stream().allMatch(n -> UploadTest.listed(fm, n)));
        app.getExternalFilesDir("Download/My Drive 2"); // a synced drive whose downloads are still to land in Download
        chooseFrequency(fm, R.id.sync, R.id.three);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(AutoSyncService.class.getName(), start.getComponent().getClassName());
        ServiceController<AutoSyncService> service = Robolectric.buildService(AutoSyncService.class, start).create().startCommand(0, 1);
        waitForDrive("notes.txt");
        return service;
    }

    /** Waits for the count-th download request and checks it fetches the listed file into Download/My Drive 1. */
    void checkDownload(int count, String name) {
        ShadowDownloadManager dm = shadowOf(app.getSystemService(DownloadManager.class));
        StandIn.waitFor(() -> dm.getRequestCount() >= count);
        FileEntry f = fm.files.stream().filter(e -> name.equals(e.name)).findFirst().get();
        boolean found = false;
        for (int id = 0; id < dm.getRequestCount(); id++) {
            ShadowDownloadManager.ShadowRequest r = shadowOf(dm.getRequest(id));
            Uri u = r.getUri();
            if (f.key.equals(u.getQueryParameter("fileId"))) {
                assertEquals(f.parentId, u.getQueryParameter("parentId"));
                assertEquals(f.size, u.getQueryParameter("size"));
                assertEquals("/" + name, u.getQueryParameter("path"));
                assertTrue(new File(r.getDestination().getPath()).getPath().endsWith("/Download/My Drive 1/" + name));
                assertTrue(r.getRequestHeaders().get(0).second.startsWith("SID="));
                found = true;
            }
        }
        assertTrue(found);
    }

    @Test
    public void syncUploadsLocalFilesTheFolderLacksAndDownloadsTheOthersUntilNo() throws Exception {
        // On the device: notes.txt (to upload), kept.txt (on both: stays), an old copy of stale.txt
        write(new File(SDCARD, "Download/kept.txt"));
        File stale = new File(SDCARD, "Download/My Drive 1/stale.txt");
        write(stale);
        stale.setLastModified(0);
        ServiceController<AutoSyncService> service = startSync("yyyy-MM-dd HH:mm:ss", "remote #1.txt", "stale.txt", "kept.txt");
        checkDownload(2, "remote #1.txt");
        checkDownload(2, "stale.txt");
        assertEquals(2, shadowOf(app.getSystemService(DownloadManager.class)).getRequestCount());
        // With no session cookie stored, a download goes ahead without one
        CookieHandler.setDefault(new CookieManager());
        FileEntry remote = fm.files.stream().filter(e -> "remote #1.txt".equals(e.name)).findFirst().get();
        new ScheduledUploadReceiver().downloadFile(remote, app, "My Drive 1");
        service.get().enqueueDownload(remote, "My Drive 1");
        assertEquals(4, shadowOf(app.getSystemService(DownloadManager.class)).getRequestCount());

        // "no" stops the sync service, and its repeat with it
        chooseFrequency(fm, R.id.sync, R.id.no);
        assertEquals(AutoSyncService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        AutoSyncService s = service.get();
        assertTrue(s.handler.hasCallbacks(s.syncRunnable));
        service.destroy();
        assertFalse(s.handler.hasCallbacks(s.syncRunnable));
    }

    @Test
    public void syncCarriesOnInReceiverWhenTaskIsRemoved() throws Exception {
        ServiceController<AutoSyncService> service = startSync("MM-dd-yyyy hh:mm:ss", "remote.txt");
        checkDownload(1, "remote.txt");
        service.get().onTaskRemoved(null);
        // The service is gone with its task
        service.get().handler.removeCallbacks(service.get().syncRunnable);
        Intent handOver = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(ScheduledUploadReceiver.class.getName(), handOver.getComponent().getClassName());
        ScheduledUploadReceiver receiver = new ScheduledUploadReceiver();
        receiver.onReceive(app, handOver);
        // With the listing handed over (as at the start), notes.txt goes up again and remote.txt comes down again
        waitForDrive("notes (1).txt");
        checkDownload(2, "remote.txt");
        idleHours(3);
        waitForDrive("notes (2).txt");
        checkDownload(3, "remote.txt");
        // "no" stops the receiver's repeat too
        chooseFrequency(fm, R.id.sync, R.id.no);
        idleHours(3);
        Handler handler = ReflectionHelpers.getField(receiver, "handler");
        assertFalse(handler.hasCallbacks(ReflectionHelpers.getField(receiver, "uploadRunnable")));
    }
}
