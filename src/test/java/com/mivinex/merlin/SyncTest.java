package com.mivinex.merlin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;
import com.mivinex.syndoclib.ui.utils.AutoSyncService;
import com.mivinex.syndoclib.ui.utils.UploadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.Set;

/**
 * Backup and sync schedules: the frequency dialogs start the services, which upload the download
 * folder's files over FTPS into the current folder; "no" stops the backup service.
 */
@RunWith(AppTestRunner.class)
public class SyncTest {
    /** The app names the shared storage "sdcard" relative to the process's folder, as on a device. */
    static final File SDCARD = new File("sdcard").getAbsoluteFile();
    Application app;
    String user;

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
        user = UploadTest.signUp();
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

    FileManagerActivity chooseFrequency(int menuItem, int radio) {
        FileManagerActivity fm = UploadTest.openDrive(new Intent(app, FileManagerActivity.class), user);
        // What the menu item opens once "all files access" is granted (the host's Environment can't say so)
        if (menuItem == R.id.backup) {
            fm.showBackupDialog();
        } else {
            fm.showSyncDialog();
        }
        ShadowDialog.getLatestDialog().findViewById(radio).performClick();
        return fm;
    }

    @Test
    public void backupZipsDownloadFoldersAndUploadsThemEveryPeriod() throws Exception {
        write(new File(SDCARD, "Download/photos/p1.txt"));
        FileManagerActivity fm = chooseFrequency(R.id.backup, R.id.three);
        assertTrue(new File(SDCARD, "Download/photos.zip").isFile());
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(UploadService.class.getName(), start.getComponent().getClassName());
        assertTrue(start.getBooleanExtra("isBackup", false));
        assertEquals(3, start.getIntExtra("frequency", 0));
        Robolectric.buildService(UploadService.class, start).create().startCommand(0, 1).get();
        waitForDrive("photos.zip");

        // "no" stops the upload service
        chooseFrequency(R.id.backup, R.id.no);
        assertEquals(UploadService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals("no", app.getSharedPreferences("freq_pref", 0).getString("frequencyCode", null));
    }

    @Test
    public void syncUploadsLocalFilesTheFolderLacks() throws Exception {
        write(new File(SDCARD, "Download/notes.txt"));
        write(new File(SDCARD, "Download/old.txt"));
        FileManagerActivity fm = chooseFrequency(R.id.sync, R.id.three);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(AutoSyncService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(AutoSyncService.class, start).create().startCommand(0, 1).get();
        waitForDrive("notes.txt", "old.txt");
    }
}
