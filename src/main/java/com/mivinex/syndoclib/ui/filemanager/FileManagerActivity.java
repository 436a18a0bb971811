/*
 * Runs the main file browser screen. It lists folders either from a remote file service, through
 * Volley JSON requests, or from device storage. It keeps a breadcrumb trail of opened folders and
 * offers sorting, multi-selection, per-item operations, downloads, uploads, backup and sync.
 * onCreate restores the theme, preferences and any incoming share intent, builds the root
 * breadcrumb and loads it; taps push folders onto the trail and the back key pops them. The files
 * list backs both the list and grid adapters, while selection state lives in selectedFiles,
 * selectedPositions and isSelectionMode, which the action-mode listener and the dialog controllers
 * read. Most failures are caught, shown as a toast and posted to a crash report endpoint.
 */
package com.mivinex.syndoclib.ui.filemanager;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertController;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.mivinex.merlin.R;
import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;
import com.mivinex.syndoclib.ui.main.MainActivity;
import com.mivinex.syndoclib.ui.utils.AutoSyncService;
import com.mivinex.syndoclib.ui.utils.UploadService;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import app.core.common.FileUtils;
import app.filemanager.ui.DriveAccount;
import app.filemanager.ui.BreadcrumbAdapter;
import app.filemanager.ui.FileEntry;
import app.filemanager.ui.FileGridAdapter;
import app.filemanager.ui.FileListAdapter;
import app.filemanager.ui.NotificationAdapter;
import app.filemanager.ui.NotificationItem;
import app.filemanager.ui.PermissionAdapter;
import app.filemanager.ui.PlanType;
import app.filemanager.actions.AppNotifier;
import app.core.common.ui.actions.AutoRefreshRunnable;
import app.core.common.ui.actions.ClearNotificationsClickListener;
import app.filemanager.actions.ColumnSelectClickListener;
import app.filemanager.actions.CookieRemovalCallback;
import app.core.common.ui.actions.CrashReportListener;
import app.filemanager.actions.DriveListCallback;
import app.core.common.ui.actions.DriveListErrorListener;
import app.core.common.ui.actions.EditFileTask;
import app.core.common.ui.actions.LoadFolderListener;
import app.filemanager.actions.LoginResponseListener;
import app.filemanager.actions.LogoutErrorListener;
import app.filemanager.actions.NoOpErrorListener;
import app.core.common.ui.actions.PermissionsTask;
import app.filemanager.actions.SortDateDescendingClickListener;
import app.filemanager.actions.SortDateClickListener;
import app.core.common.ui.actions.SortDriveClickListener;
import app.filemanager.actions.SortNameClickListener;
import app.filemanager.actions.SortOwnerClickListener;
import app.filemanager.actions.SortSizeClickListener;
import app.dashboard.listeners.NoopDialogClickListener;
import app.core.common.ui.actions.dialogs.AddUserClickListener;
import app.core.common.ui.actions.dialogs.CompressController;
import app.core.common.ui.actions.dialogs.CopyController;
import app.core.common.ui.actions.dialogs.CreateFolderController;
import app.core.common.ui.actions.dialogs.DecryptController;
import app.core.common.ui.actions.dialogs.EditController;
import app.core.common.ui.actions.dialogs.EditDialogShowListener;
import app.core.common.ui.actions.dialogs.EncryptController;
import app.core.common.ui.actions.dialogs.ExtractController;
import app.core.common.ui.actions.dialogs.FileSizeFormatter;
import app.core.common.ui.actions.dialogs.FolderZipTask;
import app.core.common.ui.actions.dialogs.HideDetailsClickListener;
import app.core.common.ui.actions.dialogs.MoveController;
import app.core.common.ui.actions.dialogs.PermissionsController;
import app.core.common.ui.actions.dialogs.PermissionsDialogShowListener;
import app.core.common.ui.actions.dialogs.ProgressController;
import app.core.common.ui.actions.dialogs.RemoveCancelListener;
import app.core.common.ui.actions.dialogs.RemoveController;
import app.core.common.ui.actions.dialogs.RemoveDialogShowListener;
import app.core.common.ui.actions.dialogs.RenameController;
import app.core.common.ui.actions.dialogs.RenameDialogShowListener;
import app.core.common.ui.actions.dialogs.SearchErrorListener;
import app.core.common.ui.actions.dialogs.SearchSuccessListener;
import app.core.common.ui.actions.dialogs.SharingLinkClickListener;
import app.core.common.ui.actions.dialogs.ShowDetailsClickListener;
import app.core.common.ui.actions.dialogs.SyncFrequencyTask;
import app.core.common.ui.actions.dialogs.UploadTask;
import app.shared.lib.ui.main.BaseActivity;
import app.ui.pager.SlidePagerAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nearly every field is public and mutable because the listener, controller and task objects built
 * with this activity read them directly, for example controller.activity.rootView and
 * progressController.activity.requestQueue; changing what a field means affects those classes too.
 */
public class FileManagerActivity extends BaseActivity {
    /**
     * Static, so it outlives this instance and is shared with any other instance. It is true for
     * ACTION_SEND or ACTION_SEND_MULTIPLE launches; then the back key closes the whole task and
     * onCreateOptionsMenu skips the account list request.
     */
    public static boolean openedFromShare;
    public Menu optionsMenu;
    public String username;
    public String role;
    public String accountName;
    public String provider;
    /**
     * The entry that details, rename, download, share and the code-1 permission result act on. It
     * is set by a tap in ItemClickListener, or when exactly one item is checked in
     * MultiChoiceListener.
     */
    public FileEntry selectedItem;
    /**
     * True when the current provider appears in the multi_account_views resource list. It swaps
     * the date, size and owner headers for the source drive header, makes containsFileName always
     * answer false, and makes getMultiSelectOperations intersect per-item operations.
     */
    public boolean isSharedAccountView;
    public FileListAdapter fileListAdapter;
    public FileGridAdapter fileGridAdapter;
    public BreadcrumbAdapter breadcrumbAdapter;
    public NotificationAdapter notificationAdapter;
    public RecyclerView breadcrumbRecycler;
    /**
     * Created first in onCreate, before the try block, because reportCrash queues its report here
     * and is called from that block's catch.
     */
    public RequestQueue requestQueue;
    public MenuItem notificationsMenuItem;
    /**
     * Contextual action mode of the list or grid multi-select; stored by onCreateActionMode, then
     * finished and nulled by clearSelection.
     */
    public ActionMode actionMode;
    /**
     * Overlay toggled by showProgress and hideProgress; both check for null because this field is
     * only set after the layout is inflated in onCreate.
     */
    public FrameLayout progressHolder;
    /**
     * This code and the three below hold resource entry names of radio buttons. The setter methods
     * store getResourceEntryName of the clicked button, and the dialogs turn the name back into an
     * id with getIdentifier to pre-check it. Each is null until its preference is first saved.
     */
    public String languageCode;
    public String columnCode;
    public String frequencyCode;
    public String frequencySyncCode;
    public AlertDialog languageDialog;
    public AlertDialog autoRefreshDialog;
    public AlertDialog columnDialog;
    public AlertDialog frequencyDialog;
    public AlertDialog syncFrequencyDialog;
    public ViewGroup rootView;
    public Activity activity;
    /**
     * Entry name of the chosen auto-refresh radio button; only the value yes, case ignored, makes
     * onResume post the refresh task and onPause remove it.
     */
    public String autoRefreshOption;
    /**
     * Runnable last posted by onResume, kept so onPause can remove exactly that instance from the
     * handler.
     */
    public Runnable autoRefreshTask;
    public PlanType planType;
    /**
     * Uris carried in the ShareData extra, which logoutAndOpenMain puts on the intent it sends to
     * the login screen. It may be null after onCreate when the launching intent has no such extra.
     */
    public ArrayList<Uri> sharedUris;
    /**
     * Provider names split from a comma-separated string resource and matched with exact,
     * case-sensitive contains calls.
     */
    public final ArrayList<String> multiAccountViews = new ArrayList<>();
    public final ArrayList<NotificationItem> notifications = new ArrayList<>();
    public final ArrayList<DriveAccount> accounts = new ArrayList<>();
    /**
     * Backing list of the shown folder for both the list and grid adapters. Sorting reorders it in
     * place, and list and grid positions index straight into it, so the adapters must be notified
     * after any change.
     */
    public final ArrayList<FileEntry> files = new ArrayList<>();
    /**
     * Checked entries in check order. Kept in step with selectedPositions, whose keys are adapter
     * positions; clearSelection and the select-all action clear both.
     */
    public final ArrayList<FileEntry> selectedFiles = new ArrayList<>();
    public final ArrayList<FileEntry> breadcrumbs = new ArrayList<>();
    public final HashMap<Integer, FileEntry> selectedPositions = new HashMap<>();
    public boolean isSelectionMode = false;
    public boolean isUploadEnabled = true;
    /**
     * Local name of the most recently enqueued download; the completion receivers build the file
     * path from it, so only the latest download's name is kept.
     */
    public String downloadFileName = "";
    /**
     * Bound to the looper of the thread that creates the activity; it posts the auto-refresh task.
     */
    public final Handler handler = new Handler();
    /**
     * Scratch list filled by collectFilePaths and read by zipFolder; zipFolder clears it first, so
     * overlapping zip runs would share the same list.
     */
    public List<String> collectedPaths = new ArrayList<>();
    public PackageInfo packageInfo = null;
    /**
     * These three flags record media read permissions found missing on API 33 and above. Once all
     * three are set, needsAllMediaPermissions returns true and the upload and sync menu items take
     * their shortcut branches.
     */
    public boolean needsImagePermission = false;
    public boolean needsAudioPermission = false;
    public boolean needsVideoPermission = false;
    /**
     * Suffixes with the leading dot, filled by the instance initializer of an anonymous ArrayList
     * subclass; the audio and video list below uses the same form.
     */
    private final ArrayList<String> IMAGE_EXTENSIONS = new ArrayList<String>() {
        {
            add(".png");
            add(".jpg");
            add(".jpeg");
            add(".gif");
            add(".bmp");
            add(".tiff");
            add(".wbmp");
        }
    };
    private final ArrayList<String> AUDIO_VIDEO_EXTENSIONS = new ArrayList<String>() {
        {
            add(".mjpeg");
            add(".hevc");
            add(".flac");
            add(".opus");
            add(".wma");
            add(".m4a");
            add(".ogg");
            add(".webm");
            add(".aac");
            add(".wav");
            add(".mp3");
            add(".mp4");
            add(".mov");
            add(".mkv");
            add(".avi");
            add(".mpg");
            add(".wmv");
            add(".mlv");
            add(".3g2");
            add(".3gp");
            add(".mpeg");
        }
    };

    /**
     * Sets up the screen in a fixed order. Night mode is set before super.onCreate and the window
     * feature before setContentView. Then come login or hand-over for share intents, preferences,
     * notifications, breadcrumbs, the first folder load, click and multi-select wiring, and an
     * initial sort by the chosen column. Any Throwable aborts the rest and is reported.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both assignments come before the try so that its catch block can toast through activity
        // and report through requestQueue.
        requestQueue = Volley.newRequestQueue(this);
        activity = this;
        try {
            // Only the exact string true enables night mode; a missing preference or any other
            // value turns it off.
            String theme = getSharedPreferences(getString(R.string.user_pref_name), MODE_PRIVATE).
                    getString("dark_theme", null);
            // 2 turns night mode on, 1 turns it off
            if ("true".equals(theme)) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            }
            // Called after setDefaultNightMode so the activity is created with the chosen mode
            // already in force.
            super.onCreate(savedInstanceState);
            // Window features must be requested before setContentView, or the framework throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.activity_file_manager);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            Toolbar myToolbar = findViewById(R.id.filemanagerToolbar);
            getDelegate().setSupportActionBar(myToolbar);
            try {
                // Read for the package name check below; if the lookup fails it stays null and the
                // exception goes to the crash report.
                packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                reportCrash(sw.toString());
            }
            // Retrieve the stored username and password
            SharedPreferences prefs = getSharedPreferences(getString(R.string.login_pref_name), MODE_PRIVATE);
            // These locals shadow the username field. They come from the login preferences, while
            // the field is filled later from a separate username preference.
            final String username = prefs.getString("username", null);
            final String password = prefs.getString("password", null);
            final Intent intent = getIntent();
            sharedUris = new ArrayList<>();
            String action = "";
            String type = "";
            if (intent != null) {
                action = intent.getAction();
                type = intent.getType();
                // Replaces the empty list, so sharedUris becomes null when the intent has no
                // ShareData extra.
                sharedUris = (ArrayList<Uri>) intent.getSerializableExtra("ShareData");
            }
            // With stored credentials, a share launch logs in again and stays here to upload.
            // Without them, a SEND or SEND_MULTIPLE that carries a stream wipes the session and
            // forwards the uris to MainActivity.
            if (username != null && password != null) {
                if (Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                    // Login runs asynchronously on its own queue; onCreate keeps going and may
                    // start the upload before the login reply arrives.
                    loginUser(username, password);
                }
            } else if (Intent.ACTION_SEND.equals(action) && type != null) {
                Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (imageUri != null) {
                    ArrayList<Uri> selectArrayList = new ArrayList<>();
                    selectArrayList.add(imageUri);
                    // A single EXTRA_STREAM is wrapped in a one-element list, so both share
                    // actions hand over the same list type.
                    logoutAndOpenMain(selectArrayList, action, type);
                }
            } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
                ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                if (imageUris != null) {
                    logoutAndOpenMain(imageUris, action, type);
                }
            }
            // Handed over to the login page: the upload waits for the login
            if (isFinishing()) {
                return;
            }
            // The display username comes from a different preference file than the credentials
            // read above.
            this.username = getSharedPreferences(getString(R.string.username_pref), MODE_PRIVATE).
                    getString("username", null);
            SharedPreferences prefs_role = this.getSharedPreferences(
                    getString(R.string.role_pref), MODE_PRIVATE);
            this.role = prefs_role.getString("role", null);
            // Reads the same role preference again and maps it to a plan; a SILVER plan later
            // turns the share action into an upgrade prompt.
            this.planType = PlanType.fromRole(this.getSharedPreferences(
                    this.getString(R.string.role_pref), MODE_PRIVATE).getString("role", null));
            // Share launches are pinned to a fixed account name and the unix provider; other
            // launches take the account and provider from the accountName and provider extras.
            if (Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                openedFromShare = true;
                this.accountName = "My Drive 1";
                this.provider = "unix";
            } else {
                openedFromShare = false;
                this.accountName = getIntent().getStringExtra("accountName");
                this.provider = getIntent().getStringExtra("provider");
            }
            // Uploads start only while isUploadEnabled is true. SEND goes through
            // handleSharedIntent. SEND_MULTIPLE uploads EXTRA_STREAM or, when that is absent, the
            // ShareData uris forwarded from the login screen.
            if (Intent.ACTION_SEND.equals(action) && type != null) {
                handleSharedIntent(intent);
            } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
                ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                if (imageUris != null) {
                    if (isUploadEnabled) {
                        new UploadTask(
                                this,
                                imageUris, requestQueue
                        ).start();
                    }
                } else {
                    if (sharedUris != null) {
                        if (isUploadEnabled) {
                            new UploadTask(
                                    this,
                                    sharedUris, requestQueue
                            ).start();
                        }
                    }
                }
            }
            // Each preference below reads null when it was never saved. The column, language,
            // auto-refresh and frequency values are radio-button entry names written by the
            // matching setter methods.
            this.languageCode = getSharedPreferences(
                    getString(R.string.lang_pref_name), MODE_PRIVATE).getString("languageCode", null);
            this.columnCode = getSharedPreferences(
                    getString(R.string.col_pref_name), MODE_PRIVATE).getString("columnCode", null);
            this.frequencyCode = getSharedPreferences(
                    getString(R.string.freq_pref_name), MODE_PRIVATE).getString("frequencyCode", null);
            this.frequencySyncCode = getSharedPreferences(
                    getString(R.string.freq_sync_pref_name), MODE_PRIVATE).getString("frequencySyncCode", null);
            autoRefreshOption = getSharedPreferences(
                    getString(R.string.auto_refresh_pref_name), MODE_PRIVATE).getString("autoRefreshOption", null);
            this.rootView = findViewById(R.id.filemanagerLayout);
            // split keeps surrounding spaces, so a name in the resource only matches a provider if
            // it is written without spaces after the commas.
            this.multiAccountViews.addAll(Arrays.asList(getString(R.string.multi_account_views).split(",")));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            // add progress holder ref
            this.progressHolder = findViewById(R.id.progressBarHolder);
            progressHolder.setVisibility(View.GONE);
            // Binds the adapter to the notifications field before the fetch starts, so entries
            // added to that list can be shown.
            this.notificationAdapter = new NotificationAdapter(this, notifications);
            ((ListView) findViewById(R.id.notificationListView)).setAdapter(notificationAdapter);
            AppNotifier notifier = new AppNotifier(this);
            notifier.fetchNotifications();
            findViewById(R.id.clearAllNotifications).setOnClickListener(new ClearNotificationsClickListener(this));
            // Must run before the breadcrumb adapter is built and before breadcrumbs.get(0) below,
            // because it clears the trail and inserts the root entry for the current provider.
            resetRootFolder();
            this.breadcrumbAdapter = new BreadcrumbAdapter(this, breadcrumbs);
            this.breadcrumbRecycler = findViewById(R.id.breadcrumbNav);
            // horizontal, not reversed
            LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            breadcrumbRecycler.setLayoutManager(horizontalLayoutManager);
            breadcrumbRecycler.setAdapter(breadcrumbAdapter);
            // Multi-account views show only the source drive column; other views show exactly one
            // of the date, size or owner columns.
            if (multiAccountViews.contains(this.provider)) {
                this.isSharedAccountView = true;
                findViewById(R.id.sourceDriveHeaderContainer).setVisibility(View.VISIBLE);
                findViewById(R.id.dateHeaderContainer).setVisibility(View.GONE);
                findViewById(R.id.sizeHeaderContainer).setVisibility(View.GONE);
                findViewById(R.id.ownerHeaderContainer).setVisibility(View.GONE);
            } else {
                findViewById(R.id.sourceDriveHeaderContainer).setVisibility(View.GONE);
                // Chosen by columnCode: date gives the date header, size gives the size header,
                // and any other value, such as owner, gives the owner header.
                View headerContainer = columnCode.equalsIgnoreCase("date")
                        ? findViewById(R.id.dateHeaderContainer)
                        : columnCode.equalsIgnoreCase("size")
                        ? findViewById(R.id.sizeHeaderContainer)
                        : findViewById(R.id.ownerHeaderContainer);
                headerContainer.setVisibility(View.VISIBLE);
            }
            // internal lists the primary external storage directory and external lists the path
            // FileUtils reports, both read from the device; every other provider loads the root
            // breadcrumb from the service.
            if (provider.equalsIgnoreCase("internal")) {
                loadLocalFiles(Environment.getExternalStorageDirectory().toString(), "internal");
            } else if (provider.equalsIgnoreCase("external")) {
                loadLocalFiles(FileUtils.getExternalStoragePath(this), "external");
            } else {
                loadFolder(breadcrumbs.get(0));
            }
            // initialize item click list
            final ListView listViewRef = findViewById(R.id.fileList);
            final GridView gridViewRef = findViewById(R.id.filemanagerIconsView);
            // One listener instance serves both views, since list and grid positions both index
            // the same files list.
            ItemClickListener listener = new ItemClickListener();
            listViewRef.setOnItemClickListener(listener);
            gridViewRef.setOnItemClickListener(listener);
            // set multi select option
            listViewRef.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
            gridViewRef.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
            // Sharing one multi-choice listener keeps a single selection, whether items are
            // checked in the list or in the grid.
            MultiChoiceListener multiChoiceListener = new MultiChoiceListener();
            listViewRef.setMultiChoiceModeListener(multiChoiceListener);
            gridViewRef.setMultiChoiceModeListener(multiChoiceListener);
            // set click listeners on headers for sorting
            findViewById(R.id.fileName).setOnClickListener(new SortNameClickListener(this));
            findViewById(R.id.fileDate).setOnClickListener(new SortDateClickListener(this));
            findViewById(R.id.fileSize).setOnClickListener(new SortSizeClickListener(this));
            findViewById(R.id.fileOwner).setOnClickListener(new SortOwnerClickListener(this));
            findViewById(R.id.sourceDrive).setOnClickListener(new SortDriveClickListener(this));
            findViewById(R.id.sortSizeDesc).setOnClickListener(new SortSizeClickListener(this));
            findViewById(R.id.sortSizeAsc).setOnClickListener(new SortSizeClickListener(this));
            findViewById(R.id.sortOwnerDesc).setOnClickListener(new SortOwnerClickListener(this));
            findViewById(R.id.sortOwnerAsc).setOnClickListener(new SortOwnerClickListener(this));
            findViewById(R.id.sortNameDesc).setOnClickListener(new SortNameClickListener(this));
            findViewById(R.id.sortNameAsc).setOnClickListener(new SortNameClickListener(this));
            findViewById(R.id.sortDateDesc).setOnClickListener(new SortDateDescendingClickListener(this));
            findViewById(R.id.sortDateAsc).setOnClickListener(new SortDateClickListener(this));
            findViewById(R.id.sortDriveDesc).setOnClickListener(new SortDriveClickListener(this));
            findViewById(R.id.sortDriveAsc).setOnClickListener(new SortDriveClickListener(this));
            // column select button listener
            findViewById(R.id.imgCustomColumns).setOnClickListener(new ColumnSelectClickListener(this));
            packageInfo.packageName.equalsIgnoreCase("com.mivinex.merlin");
            // Initial ascending sort on the chosen column. For device storage, files is already
            // filled at this point; for service providers the list request is still pending, so
            // this sorts whatever files holds right now.
            if (columnCode.equalsIgnoreCase("date")) {
                findViewById(R.id.dateHeaderContainer).setVisibility(View.VISIBLE);
                sortByDateAscending();
            } else if (columnCode.equalsIgnoreCase("size")) {
                findViewById(R.id.sizeHeaderContainer).setVisibility(View.VISIBLE);
                sortBySizeAscending();
            } else {
                findViewById(R.id.ownerHeaderContainer).setVisibility(View.VISIBLE);
                sortByOwnerAscending();
            }
        } catch (Throwable e) {
            Toast.makeText(activity, getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            reportCrash(sw.toString());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;
        getMenuInflater().inflate(R.menu.filemanager_menu, menu);
        try {
            String thisPackageName = activity.getPackageManager().getPackageInfo(getPackageName(), 0).packageName;
            // Backup and sync are hidden when the running package equals this literal name.
            if (thisPackageName.equalsIgnoreCase("com.mivinex.merlin")) {
                MenuItem backupItems = menu.findItem(R.id.backup);
                MenuItem syncItems = menu.findItem(R.id.sync);
                backupItems.setVisible(false);
                syncItems.setVisible(false);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(activity, getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            reportCrash(sw.toString());
        }
        // Stored so resetNotificationIcon can change its icon later; it stays null until this
        // method has run.
        notificationsMenuItem = menu.findItem(R.id.notifications);
        // add account selection drop down in the ActionBar menu
        MenuItem spinnerItem = menu.findItem(R.id.accountsDropdown);
        AppCompatSpinner accountSpinner = (AppCompatSpinner) spinnerItem.getActionView();
        // Share launches are pinned to one account, so the account list is requested only for
        // normal launches.
        if (!openedFromShare) {
            // Uses a fresh queue rather than the requestQueue field.
            RequestQueue queue = Volley.newRequestQueue(this);
            String url = getString(R.string.dashboard_service_url);
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("action", "getActiveAccountsByProvider");
                jsonObj.put("provider", "all");
                jsonObj.put("username", username);
            } catch (JSONException e) {
                Log.v("FileManager", "Error: " + e.getMessage());
            }
            // The overlay is shown before the request is queued; nothing in this method hides it
            // again.
            showProgress();
            JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, jsonObj,
                    new DriveListCallback(this, accountSpinner),
                    new DriveListErrorListener(this));
            // 60000 ms initial timeout, one retry and Volley's default backoff multiplier.
            req.setRetryPolicy(new DefaultRetryPolicy(
                    60000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(req);
        }
        // The position indexes accounts directly, so the spinner's adapter must list entries in
        // the same order as the accounts field.
        accountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            @SuppressLint("NotifyDataSetChanged")
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                accountName = accounts.get(position).displayName;
                provider = accounts.get(position).providerType;
                // Provider and account are updated before resetRootFolder, which copies both into
                // the new root breadcrumb.
                isSharedAccountView = multiAccountViews.contains(provider);
                resetRootFolder();
                // Tells the breadcrumb list that its data changed, now that the trail has been cut
                // back to the single root.
                breadcrumbAdapter.mObservable.notifyChanged();
                if (provider.equalsIgnoreCase("internal"))
                    loadLocalFiles(Environment.getExternalStorageDirectory().toString(), "internal");
                else if (provider.equalsIgnoreCase("external"))
                    loadLocalFiles(FileUtils.getExternalStoragePath(FileManagerActivity.this), "external");
                else
                    loadFolder(breadcrumbs.get(0));
                // Same header rules as in onCreate: one source drive column for multi-account
                // views, otherwise one column picked by columnCode.
                View sharedDriveHeader = findViewById(R.id.sourceDriveHeaderContainer);
                if (isSharedAccountView) {
                    sharedDriveHeader.setVisibility(View.VISIBLE);
                    findViewById(R.id.dateHeaderContainer).setVisibility(View.GONE);
                    findViewById(R.id.sizeHeaderContainer).setVisibility(View.GONE);
                    findViewById(R.id.ownerHeaderContainer).setVisibility(View.GONE);
                } else {
                    sharedDriveHeader.setVisibility(View.GONE);
                    View headerContainer = columnCode.equalsIgnoreCase("date")
                            ? findViewById(R.id.dateHeaderContainer)
                            : columnCode.equalsIgnoreCase("size")
                            ? findViewById(R.id.sizeHeaderContainer)
                            : findViewById(R.id.ownerHeaderContainer);
                    headerContainer.setVisibility(View.VISIBLE);
                }
                // Switching account always returns from the notifications panel to the file body.
                findViewById(R.id.notificationsView).setVisibility(View.GONE);
                findViewById(R.id.filemanagerBody).setVisibility(View.VISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // add search bar
        MenuItem searchBarItem = menu.findItem(R.id.searchBar);
        SearchView searchBar = (SearchView) searchBarItem.getActionView();
        // A search runs only when the query is submitted.
        searchBar.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchFiles(query);
                return true;
            }
        });
        return true;
    }

    @Override
    public void onPause() {
        // Removes the refresh posted by onResume, under the same yes check, so no refresh runs
        // while the screen is paused.
        if (autoRefreshOption != null && autoRefreshOption.equalsIgnoreCase("yes"))
            handler.removeCallbacks(autoRefreshTask);
        super.onPause();
    }

    /**
     * Clears the activated look of visible rows in both views, empties both selection collections
     * and ends the action mode; it does nothing outside selection mode.
     */
    public void clearSelection() {
        try {
            if (this.isSelectionMode) {
                ListView listView = findViewById(R.id.fileList);
                GridView gridView = findViewById(R.id.filemanagerIconsView);
                // getChildAt only returns views currently attached to the list or grid, so indexes
                // beyond the visible rows give null and are skipped.
                for (int i = 0; i < fileListAdapter.getCount(); i++) {
                    LinearLayout item = (LinearLayout) listView.getChildAt(i);
                    if (item != null && item.isActivated()) {
                        item.setActivated(false);
                    }
                    LinearLayout gridItem = (LinearLayout) gridView.getChildAt(i);
                    if (gridItem != null && gridItem.isActivated()) {
                        gridItem.setActivated(false);
                    }
                }
                this.selectedFiles.clear();
                this.selectedPositions.clear();
                // The flag is cleared before finish because finishing the mode calls
                // onDestroyActionMode, which calls clearSelection again; with the flag already
                // false, that nested call returns at once.
                this.isSelectionMode = false;
                this.actionMode.finish();
                this.actionMode = null;
            }
        } catch (Throwable e) {
            Toast.makeText(activity, getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            reportCrash(sw.toString());
        }
    }

    @Override
    public void onResume() {
        // A new AutoRefreshRunnable is posted once, 60000 ms after each resume, and stored so
        // onPause can remove it.
        if (autoRefreshOption != null && autoRefreshOption.equalsIgnoreCase("yes"))
            handler.postDelayed(autoRefreshTask = new AutoRefreshRunnable(this), 60000L);
        super.onResume();
    }

    @Override
    @SuppressLint("NotifyDataSetChanged")
    public void onBackPressed() {
        // Checked in this order: share launches close the whole task, selection mode is cleared, a
        // folder level is popped, and at the root the dashboard opens with this user's name and
        // role.
        if (openedFromShare) {
            finishAffinity();
        } else if (isSelectionMode) {
            clearSelection();
        } else if (breadcrumbs.size() > 1) {
            // Drops the current folder and reloads the one now at the end; with Home, Docs, Work
            // the trail becomes Home, Docs and Docs is loaded.
            breadcrumbs.remove(breadcrumbs.size() - 1);
            FileEntry currentFolder = breadcrumbs.get(breadcrumbs.size() - 1);
            breadcrumbAdapter.mObservable.notifyChanged();
            loadFolder(currentFolder);
        } else {
            // The dashboard is started on top; this activity is not finished here.
            Intent intent = new Intent(activity, DashboardActivity.class);
            intent.putExtra("username", this.username);
            intent.putExtra("role", this.role);
            startActivity(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // API level read once and used by the upload, backup and sync branches below.
        int os = Build.VERSION.SDK_INT;
        try {
            int itemId = item.getItemId();
            if (itemId == R.id.notifications) {
                View notification = findViewById(R.id.notificationsView);
                View body = findViewById(R.id.filemanagerBody);
                // Toggles between the notifications panel and the file body; notifications are
                // fetched again each time the panel opens.
                if (notification.getVisibility() == View.VISIBLE) {
                    notification.setVisibility(View.GONE);
                    body.setVisibility(View.VISIBLE);
                } else {
                    body.setVisibility(View.GONE);
                    notification.setVisibility(View.VISIBLE);
                    AppNotifier notifier = new AppNotifier(this);
                    notifier.fetchNotifications();
                }
                return true;
            } else if (itemId == R.id.iconView) {
                // The selection is cleared before switching, since the check state belongs to the
                // view about to be hidden.
                clearSelection();
                findViewById(R.id.notificationsView).setVisibility(View.GONE);
                findViewById(R.id.filemanagerListView).setVisibility(View.GONE);
                findViewById(R.id.filemanagerBody).setVisibility(View.VISIBLE);
                findViewById(R.id.filemanagerIconsView).setVisibility(View.VISIBLE);
                optionsMenu.findItem(R.id.listView).setVisible(true);
                optionsMenu.findItem(R.id.iconView).setVisible(false);
                return true;
            } else if (itemId == R.id.listView) {
                clearSelection();
                findViewById(R.id.notificationsView).setVisibility(View.GONE);
                findViewById(R.id.filemanagerBody).setVisibility(View.VISIBLE);
                findViewById(R.id.filemanagerListView).setVisibility(View.VISIBLE);
                findViewById(R.id.filemanagerIconsView).setVisibility(View.GONE);
                optionsMenu.findItem(R.id.listView).setVisible(false);
                optionsMenu.findItem(R.id.iconView).setVisible(true);
                return true;
            } else if (itemId == R.id.changeLang) {
                showLanguageDialog();
                return true;
            } else if (itemId == R.id.autoRefresh) {
                showAutoRefreshDialog();
                return true;
            } else if (itemId == android.R.id.home) {
                Intent intent = new Intent(activity, DashboardActivity.class);
                intent.putExtra("username", this.username);
                intent.putExtra("role", this.role);
                startActivity(intent);
                return true;
            } else if (itemId == R.id.createFolderMenuItem) {
                CreateFolderController controller = new CreateFolderController(this);
                controller.start();
                return true;
            } else if (itemId == R.id.uploadFileMenuItem) {
                // On API 23 to 32 the picker opens from the result of request code 3; below API 23
                // neither branch matches and nothing happens.
                if (os >= Build.VERSION_CODES.M && os <= Build.VERSION_CODES.S_V2) {
                    // Devices with Android API Level between 23 & 32
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
                } else if (os >= Build.VERSION_CODES.TIRAMISU) {
                    // Devices with Android API Level 33 or higher
                    Intent intent;
                    // Once all three media flags are set, the picker opens without checking again;
                    // otherwise the missing permissions are recorded first and the same picker
                    // opens.
                    if (needsAllMediaPermissions()) {
                        intent = new Intent();
                        intent.setType("*/*");
                        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(Intent.createChooser(intent, "Choose file to upload"), 1);
                    } else {
                        // Note the media permissions that are missing; the picker opens either way
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                            needsImagePermission = true;
                        }
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                            needsAudioPermission = true;
                        }
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED) {
                            needsVideoPermission = true;
                        }

                        intent = new Intent();
                        intent.setType("*/*");
                        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(Intent.createChooser(intent, "Choose file to upload"), 1);
                    }
                }
                return true;
            } else if (itemId == R.id.backup) {
                // On API 30 and up the backup dialog needs all-files access. Without it, the
                // settings screen opens with request code 400 and the dialog waits for another tap
                // once access is granted.
                if (os >= Build.VERSION_CODES.R) {
                    if (!Environment.isExternalStorageManager()) {
                        // Android 11 and above
                        try {
                            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                            intent.addCategory("android.intent.category.DEFAULT");
                            intent.setData(Uri.parse(String.format("package:%s", getApplicationContext().getPackageName())));
                            startActivityForResult(intent, 400);
                        } catch (Exception e) {
                            // Falls back to the general all-files access settings when the
                            // app-specific screen cannot be started.
                            Intent intent = new Intent();
                            intent.setAction(android.provider.Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                            startActivityForResult(intent, 400);
                        }
                    } else {
                        showBackupDialog();
                    }
                } else if (os >= Build.VERSION_CODES.M && os <= Build.VERSION_CODES.S_V2) {
                    // Devices with Android API Level between 23 & 32
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
                } else if (os >= Build.VERSION_CODES.TIRAMISU) {
                    // Devices with Android API Level 33 or higher
                    if (!needsAllMediaPermissions()) {
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED) {
                            return true;
                        }
                        needsImagePermission = true;
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                            return true;
                        }
                        needsAudioPermission = true;
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED) {
                            return true;
                        }
                        needsVideoPermission = true;
                    }
                }
                return true;
            } else if (itemId == R.id.sync) {
                // Sync follows the backup pattern: all-files access on API 30 and up, and on API
                // 23 to 32 a combined read and write request with code 600, whose grant opens the
                // sync dialog.
                if (os >= Build.VERSION_CODES.R) {
                    if (!Environment.isExternalStorageManager()) {
                        // Android 11 and above
                        try {
                            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                            intent.addCategory("android.intent.category.DEFAULT");
                            intent.setData(Uri.parse(String.format("package:%s", getApplicationContext().getPackageName())));
                            startActivityForResult(intent, 400);
                        } catch (Exception e) {
                            Intent intent = new Intent();
                            intent.setAction(android.provider.Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                            startActivityForResult(intent, 400);
                        }
                    } else {
                        showSyncDialog();
                    }
                } else if (os >= Build.VERSION_CODES.M && os <= Build.VERSION_CODES.S_V2) {
                    // Devices with Android API Level between 23 & 32
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 600);
                } else if (os >= Build.VERSION_CODES.TIRAMISU) {
                    // Devices with Android API Level 33 or higher
                    if (needsAllMediaPermissions()) {
                        // With all three media permissions already known to be missing, only a
                        // toast is shown.
                        Toast.makeText(this, R.string.storage_permission_upload, Toast.LENGTH_LONG).show();
                    } else {
                        // Stop as soon as one of the media permissions is granted
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED) {
                            return true;
                        }
                        needsImagePermission = true;
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                            return true;
                        }
                        needsAudioPermission = true;
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED) {
                            return true;
                        }
                        needsVideoPermission = true;
                        // Reached only when none of the three media permissions is granted; the
                        // upload picker then opens with request code 1.
                        Intent intent = new Intent();
                        intent.setType("*/*");
                        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(Intent.createChooser(intent, "Choose file to upload"), 1);
                    }
                }
                return true;
            } else
                return true;
        } catch (Throwable e) {
            Toast.makeText(activity, getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            reportCrash(sw.toString());
        }
        return true;
    }

    /**
     * Sorts files in place with the name comparator. The adapters are notified only when both
     * exist, since the first folder load creates them. The ascending arrow is then hidden and the
     * descending one shown, so the visible arrow offers the opposite order next.
     */
    public final void sortByNameAscending() {
        Collections.sort(files, FileEntry.nameOrder);
        if (fileListAdapter != null && fileGridAdapter != null) {
            fileListAdapter.notifyDataSetChanged();
            fileGridAdapter.notifyDataSetChanged();
        }
        findViewById(R.id.sortNameAsc).setVisibility(View.GONE);
        findViewById(R.id.sortNameDesc).setVisibility(View.VISIBLE);
    }

    /**
     * Descending order reverses the ascending sort, so entries the comparator ties also come out
     * reversed: a, b1, b2 in ascending order becomes b2, b1, a.
     */
    public final void sortByNameDescending() {
        Collections.sort(files, FileEntry.nameOrder);
        Collections.reverse(files);
        if (fileListAdapter != null && fileGridAdapter != null) {
            fileListAdapter.notifyDataSetChanged();
            fileGridAdapter.notifyDataSetChanged();
        }
        findViewById(R.id.sortNameDesc).setVisibility(View.GONE);
        findViewById(R.id.sortNameAsc).setVisibility(View.VISIBLE);
    }

    /**
     * Same pattern as the name sort, using the date comparator and the date arrows.
     */
    public final void sortByDateAscending() {
        Collections.sort(files, FileEntry.dateOrder);
        if (fileListAdapter != null && fileGridAdapter != null) {
            fileListAdapter.notifyDataSetChanged();
            fileGridAdapter.notifyDataSetChanged();
        }
        findViewById(R.id.sortDateAsc).setVisibility(View.GONE);
        findViewById(R.id.sortDateDesc).setVisibility(View.VISIBLE);
    }

    /**
     * Reverse of the ascending date order; afterwards only the ascending date arrow is visible.
     */
    public final void sortByDateDescending() {
        Collections.sort(files, FileEntry.dateOrder);
        Collections.reverse(files);
        if (fileListAdapter != null && fileGridAdapter != null) {
            fileListAdapter.notifyDataSetChanged();
            fileGridAdapter.notifyDataSetChanged();
        }
        findViewById(R.id.sortDateDesc).setVisibility(View.GONE);
        findViewById(R.id.sortDateAsc).setVisibility(View.VISIBLE);
    }

    /**
     * Size comparator; onCreate calls this when the chosen column is size.
     */
    public final void sortBySizeAscending() {
        Collections.sort(files, FileEntry.sizeOrder);
        if (fileListAdapter != null && fileGridAdapter != null) {
            fileListAdapter.notifyDataSetChanged();
            fileGridAdapter.notifyDataSetChanged();
        }
        findViewById(R.id.sortSizeAsc).setVisibility(View.GONE);
        findViewById(R.id.sortSizeDesc).setVisibility(View.VISIBLE);
    }

    /**
     * Reverse of the ascending size order; afterwards only the ascending size arrow is visible.
     */
    public final void sortBySizeDescending() {
        Collections.sort(files, FileEntry.sizeOrder);
        Collections.reverse(files);
        if (fileListAdapter != null && fileGridAdapter != null) {
            fileListAdapter.notifyDataSetChanged();
            fileGridAdapter.notifyDataSetChanged();
        }
        findViewById(R.id.sortSizeDesc).setVisibility(View.GONE);
        findViewById(R.id.sortSizeAsc).setVisibility(View.VISIBLE);
    }

    /**
     * Owner comparator; also the initial sort in onCreate for any column code other than date or
     * size.
     */
    public final void sortByOwnerAscending() {
        Collections.sort(files, FileEntry.ownerOrder);
        if (fileListAdapter != null && fileGridAdapter != null) {
            fileListAdapter.notifyDataSetChanged();
            fileGridAdapter.notifyDataSetChanged();
        }
        findViewById(R.id.sortOwnerAsc).setVisibility(View.GONE);
        findViewById(R.id.sortOwnerDesc).setVisibility(View.VISIBLE);
    }

    /**
     * Reverse of the ascending owner order; afterwards only the ascending owner arrow is visible.
     */
    public final void sortByOwnerDescending() {
        Collections.sort(files, FileEntry.ownerOrder);
        Collections.reverse(files);
        if (fileListAdapter != null && fileGridAdapter != null) {
            fileListAdapter.notifyDataSetChanged();
            fileGridAdapter.notifyDataSetChanged();
        }
        findViewById(R.id.sortOwnerDesc).setVisibility(View.GONE);
        findViewById(R.id.sortOwnerAsc).setVisibility(View.VISIBLE);
    }

    /**
     * Drive comparator, used by the source drive column in multi-account views.
     */
    public final void sortByDriveAscending() {
        Collections.sort(files, FileEntry.driveOrder);
        if (fileListAdapter != null && fileGridAdapter != null) {
            fileListAdapter.notifyDataSetChanged();
            fileGridAdapter.notifyDataSetChanged();
        }
        findViewById(R.id.sortDriveAsc).setVisibility(View.GONE);
        findViewById(R.id.sortDriveDesc).setVisibility(View.VISIBLE);
    }

    /**
     * Reverse of the ascending drive order; afterwards only the ascending drive arrow is visible.
     */
    public final void sortByDriveDescending() {
        Collections.sort(files, FileEntry.driveOrder);
        Collections.reverse(files);
        if (fileListAdapter != null && fileGridAdapter != null) {
            fileListAdapter.notifyDataSetChanged();
            fileGridAdapter.notifyDataSetChanged();
        }
        findViewById(R.id.sortDriveDesc).setVisibility(View.GONE);
        findViewById(R.id.sortDriveAsc).setVisibility(View.VISIBLE);
    }

    /**
     * Each request code resumes the action that asked for permission: 1 a single download, 2 a zip
     * download, 3 the upload picker, 400 the backup dialog and 600 the sync dialog. A denial or an
     * empty result shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            if (requestCode == 1) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Rebuilt from selectedItem with action 0, so a file tapped to open or share
                    // is only downloaded after the grant. Unlike downloadFile, this URL has no
                    // accountName and uses the current provider as view.
                    String url = getString(R.string.filemanager_url) + "?action=download&fileId=" + Uri.encode(selectedItem.key) + "&parentId=" + Uri.encode(selectedItem.parentId) + "&path=" + Uri.encode(selectedItem.path) + "&size=" + Uri.encode(selectedItem.size) + "&view=" + Uri.encode(provider);
                    enqueueDownload(url, selectedItem.name, 0);
                } else {
                    Toast.makeText(this, R.string.storage_permission,
                            Toast.LENGTH_LONG).show();
                }
            } else if (requestCode == 2) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    StringBuilder itemParam = new StringBuilder();
                    StringBuilder fileIdsParam = new StringBuilder();
                    StringBuilder fileSizes = new StringBuilder();

                    // Each selected file adds one repeated parameter to each list, and the final &
                    // is trimmed, so two files a and b give items=a&items=b. At least one selected
                    // file is needed, or setLength gets -1 and throws into the catch.
                    for (FileEntry file : selectedFiles) {
                        itemParam.append("items=").append(Uri.encode(file.path)).append("&");
                        fileIdsParam.append("fileIds=").append(Uri.encode(file.key)).append("&");
                        fileSizes.append("fileSizes=").append(Uri.encode(file.size)).append("&");
                    }

                    itemParam.setLength(itemParam.length() - 1);
                    fileIdsParam.setLength(fileIdsParam.length() - 1);
                    fileSizes.setLength(fileSizes.length() - 1);
                    // Keeps characters 8 to 12 of the millisecond clock as a short prefix;
                    // 1234567890123 gives 90123.
                    String timestamp = ("" + new Date().getTime()).substring(8, 13);
                    String filename = timestamp + "-mivinex-files.zip";
                    // Start the download
                    String downloadUrl = getString(R.string.filemanager_url) + "?action=downloadMultiple&" + itemParam + "&" + fileIdsParam + "&" + fileSizes + "&toFilename=" + filename + "&view=" + provider;
                    enqueueDownload(downloadUrl, filename, 0);
                } else {
                    Toast.makeText(this, R.string.storage_permission,
                            Toast.LENGTH_LONG).show();
                }
            } else if (requestCode == 3) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent();
                    intent.setType("*/*");
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent, "Choose file to upload"), 1);
                } else {
                    Toast.makeText(this, R.string.storage_permission_upload,
                            Toast.LENGTH_LONG).show();
                }
            } else if (requestCode == 400) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showBackupDialog();
                } else {
                    Toast.makeText(this, R.string.storage_permission_backup,
                            Toast.LENGTH_LONG).show();
                }
            } else if (requestCode == 600) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showSyncDialog();
                } else {
                    Toast.makeText(this, R.string.storage_permission_sync,
                            Toast.LENGTH_LONG).show();
                }
            }
        } catch (Throwable e) {
            Toast.makeText(activity, getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            reportCrash("onRequestPermissionsResult\t" + sw);
        }
    }

    /**
     * A single EXTRA_STREAM is uploaded on its own; when it is absent, the ShareData uris
     * forwarded from the login screen are uploaded instead.
     */
    public void handleSharedIntent(Intent intent) {
        Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (imageUri != null) {
            ArrayList<Uri> selectedImages = new ArrayList<>();
            selectedImages.add(imageUri);
            if (isUploadEnabled) {
                new UploadTask(
                        this,
                        selectedImages, requestQueue
                ).start();
            }
        } else {
            if (sharedUris != null) {
                if (isUploadEnabled) {
                    new UploadTask(
                            this,
                            sharedUris, requestQueue
                    ).start();
                }
            }
        }
    }

    /**
     * One-shot receiver that enqueueDownload registers for action 2. It does not check which
     * download finished, so the first completion broadcast it receives triggers the share.
     */
    public BroadcastReceiver onCompleteShareDownload = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregisters itself first so later completion broadcasts do not share again;
            // enqueueDownload registers it anew each time.
            unregisterReceiver(this);
            hideProgress();
            try {
                // The authority is the package name plus .provider, which must match the
                // FileProvider declared for this app; the file is found by downloadFileName under
                // the Downloads folder.
                Uri fileUri = FileProvider.getUriForFile(FileManagerActivity.this, getApplicationContext().getPackageName() + ".provider",
                        new File("sdcard" +
                                File.separator + Environment.DIRECTORY_DOWNLOADS + "/" + downloadFileName));
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                String mime = "";
                if (downloadFileName.contains(".doc") || downloadFileName.contains(".docx")) {
                    // Word document
                    mime = "application/msword";
                } else if (downloadFileName.contains(".pdf")) {
                    // PDF file
                    mime = "application/pdf";
                } else if (downloadFileName.contains(".ppt") || downloadFileName.contains(".pptx")) {
                    // Powerpoint file
                    mime = "application/vnd.ms-powerpoint";
                } else if (downloadFileName.contains(".xls") || downloadFileName.contains(".xlsx")) {
                    // Excel file
                    mime = "application/vnd.ms-excel";
                } else if (downloadFileName.contains(".zip") || downloadFileName.contains(".rar")) {
                    // Archive
                    mime = "application/zip";
                } else if (downloadFileName.contains(".rtf")) {
                    // RTF file
                    mime = "application/rtf";
                } else if (downloadFileName.contains(".wav") || downloadFileName.contains(".mp3")) {
                    // WAV audio file
                    mime = "audio/x-wav";
                } else if (downloadFileName.contains(".gif")) {
                    // GIF file
                    mime = "image/gif";
                } else if (downloadFileName.contains(".jpg") || downloadFileName.contains(".jpeg") || downloadFileName.contains(".png")) {
                    // JPG file
                    mime = "image/jpeg";
                } else if (downloadFileName.contains(".txt")) {
                    // Text file
                    mime = "text/plain";
                } else if (downloadFileName.contains(".3gp") || downloadFileName.contains(".mpg") ||
                        downloadFileName.contains(".mpeg") || downloadFileName.contains(".mpe") || downloadFileName.contains(".mp4") || downloadFileName.contains(".avi")) {
                    // Video files
                    mime = "video/*";
                } else {
                    // Any other file type
                    mime = "*/*";
                }
                shareIntent.setType(mime);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                // The shared text is the selected item's name, which can differ from the local
                // file name after localFileName trims it.
                shareIntent.putExtra(Intent.EXTRA_TEXT, selectedItem.name);
                shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                // Started directly without a chooser intent.
                startActivity(shareIntent);
            } catch (Exception e) {
                Toast.makeText(activity, getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                reportCrash(sw.toString());
            }
        }
    };
    /**
     * Counterpart of the share receiver, for action 1: it opens the downloaded file with
     * ACTION_VIEW when a download completes.
     */
    public BroadcastReceiver onCompleteViewDownload = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            unregisterReceiver(this);
            hideProgress();
            try {
                Uri fileUri = FileProvider.getUriForFile(FileManagerActivity.this, getApplicationContext().getPackageName() + ".provider",
                        new File("sdcard" +
                                File.separator + Environment.DIRECTORY_DOWNLOADS + "/" + downloadFileName));
                Intent openFileIntent = new Intent(Intent.ACTION_VIEW);
                openFileIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                String mime = "";
                if (downloadFileName.contains(".doc") || downloadFileName.contains(".docx")) {
                    // Word document
                    mime = "application/msword";
                } else if (downloadFileName.contains(".pdf")) {
                    // PDF file
                    mime = "application/pdf";
                } else if (downloadFileName.contains(".ppt") || downloadFileName.contains(".pptx")) {
                    // Powerpoint file
                    mime = "application/vnd.ms-powerpoint";
                } else if (downloadFileName.contains(".xls") || downloadFileName.contains(".xlsx")) {
                    // Excel file
                    mime = "application/vnd.ms-excel";
                } else if (downloadFileName.contains(".zip") || downloadFileName.contains(".rar")) {
                    // Archive
                    mime = "application/zip";
                } else if (downloadFileName.contains(".rtf")) {
                    // RTF file
                    mime = "application/rtf";
                } else if (downloadFileName.contains(".wav") || downloadFileName.contains(".mp3")) {
                    // WAV audio file
                    mime = "audio/x-wav";
                } else if (downloadFileName.contains(".gif")) {
                    // GIF file
                    mime = "image/gif";
                } else if (downloadFileName.contains(".jpg") || downloadFileName.contains(".jpeg") || downloadFileName.contains(".png")) {
                    // JPG file
                    mime = "image/jpeg";
                } else if (downloadFileName.contains(".txt")) {
                    // Text file
                    mime = "text/plain";
                } else if (downloadFileName.contains(".3gp") || downloadFileName.contains(".mpg") ||
                        downloadFileName.contains(".mpeg") || downloadFileName.contains(".mpe") || downloadFileName.contains(".mp4") || downloadFileName.contains(".avi")) {
                    // Video files
                    mime = "video/*";
                } else {
                    // Any other file type
                    mime = "*/*";
                }
                // Uses the same MIME table as the share receiver; the viewer is granted read
                // access to the content uri, and NEW_TASK is added to the launch flags.
                openFileIntent.setDataAndType(fileUri, mime);
                openFileIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                openFileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(openFileIntent);
            } catch (Exception e) {
                Toast.makeText(activity, getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                reportCrash(sw.toString());
            }
        }
    };

    /**
     * Posts the stored credentials to the login service on the shared queue, or shows the login
     * layout when either is missing. Unlike loginUser, it keeps the current default cookie
     * handler.
     */
    public void autoLogin() {
        SharedPreferences prefs = getSharedPreferences(getString(R.string.login_pref_name), MODE_PRIVATE);
        final String username = prefs.getString("username", null);
        final String password = prefs.getString("password", null);
        if (username != null && password != null) {
            // Make request to the login service url with the stored username and password
            String url = getString(R.string.login_service_url);
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("username", username);
                jsonObj.put("password", password);
            } catch (JSONException e) {
                // A JSON failure shows the login layout, yet the request below is still sent with
                // whatever was put.
                showLoginScreen();
            }
            JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, jsonObj, new LoginResponseListener(this), new LogoutErrorListener(this));
            req.setRetryPolicy(new DefaultRetryPolicy(
                    60000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(req);
        } else {
            showLoginScreen();
        }
    }

    @Override
    public void onStop() {
        // Cancels the queued requests of requestQueue whose tag is this activity.
        requestQueue.cancelAll(this);
        super.onStop();
    }

    /**
     * Rebuilds the trail as a single Home entry with an empty key. Its path is the device storage
     * path for internal or external, and / for every other provider.
     */
    public void resetRootFolder() {
        breadcrumbs.clear();
        FileEntry rootFile = new FileEntry();
        rootFile.key = "";
        rootFile.name = "Home";
        rootFile.path = "internal".equalsIgnoreCase(provider) ? Environment.getExternalStorageDirectory().toString()
                : "external".equalsIgnoreCase(provider) ? FileUtils.getExternalStoragePath(this) : "/";
        rootFile.accountName = this.accountName;
        rootFile.provider = this.provider;
        breadcrumbs.add(rootFile);
    }

    /**
     * Replaces the trail with one searchRoot entry whose key is the given search key; no account
     * name is set on it.
     */
    public void openSearchResults(String key) {
        breadcrumbs.clear();
        FileEntry rootFile = new FileEntry();
        rootFile.type = "searchRoot";
        rootFile.key = key;
        rootFile.name = "Search Results";
        rootFile.provider = this.provider;
        breadcrumbs.add(rootFile);
    }

    /**
     * Installs a new default CookieManager before logging in, so the session cookie from the login
     * reply lands there; enqueueDownload later reads that store for its Cookie header.
     */
    public final void loginUser(String username, String password) {
        CookieHandler.setDefault(new CookieManager());
        RequestQueue queue = Volley.newRequestQueue(this);
        String url = getString(R.string.login_service_url);
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("username", username);
            jsonObj.put("password", password);
        } catch (JSONException e) {
            showLoginScreen();
        }
        // Same listeners as autoLogin; sent with a 60000 ms timeout and one retry.
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, jsonObj, new LoginResponseListener(this
        ), new LogoutErrorListener(this));
        req.setRetryPolicy(new DefaultRetryPolicy(
                60000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(req);
    }

    /**
     * Click handler that receives the tapped radio button. Its id's entry name, such as yes, is
     * saved and the activity is recreated, so onCreate reads it again. The dialog is dismissed
     * even when the button is unchecked, in which case nothing is saved.
     */
    public void setAutoRefreshOption(View view) {
        try {
            boolean checked = ((RadioButton) view).isChecked();
            String autoRefreshOption = getResources().getResourceEntryName(view.getId());
            autoRefreshDialog.dismiss();
            if (checked) {
                getSharedPreferences(getString(R.string.auto_refresh_pref_name), MODE_PRIVATE).
                        edit().putString("autoRefreshOption", autoRefreshOption).apply();
                recreate();
            }
        } catch (Throwable e) {
            Toast.makeText(activity, getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            reportCrash(sw.toString());
        }
    }

    /**
     * Works like setAutoRefreshOption for the column preference; after recreate, the visible
     * header and the initial sort follow the saved name.
     */
    public void setColumn(View view) {
        try {
            boolean checked = ((RadioButton) view).isChecked();
            String columnCode = getResources().getResourceEntryName(view.getId());
            columnDialog.dismiss();
            if (checked) {
                getSharedPreferences(getString(R.string.col_pref_name), MODE_PRIVATE).
                        edit().putString("columnCode", columnCode).apply();
                recreate();
            }
        } catch (Throwable e) {
            Toast.makeText(activity, getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            reportCrash(sw.toString());
        }
    }

    /**
     * Clears web cookies and the login, FTP, language and user preference files, and blanks the
     * stored password. It then starts MainActivity with the share uris, action and type and
     * finishes this activity, which onCreate notices through isFinishing.
     */
    public void logoutAndOpenMain(ArrayList<Uri> shareData, String action, String type) {
        try {
            android.webkit.CookieManager manager = android.webkit.CookieManager.getInstance();
            if (manager != null) {
                // removeAllCookies with a callback exists from API 21; older releases use the
                // synchronous removeAllCookie.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    manager.removeAllCookies(CookieRemovalCallback.instance);
                else
                    manager.removeAllCookie();
            }
        } catch (Exception ex) {
            StringWriter sw = new StringWriter();
            ex.printStackTrace(new PrintWriter(sw));
            reportCrash("clearAllCookies " + sw);
        }
        getSharedPreferences(getString(R.string.login_pref_name), MODE_PRIVATE).edit().clear().apply();
        getSharedPreferences(getString(R.string.ftp_pref_name), MODE_PRIVATE).edit().clear().apply();
        // The password preference is overwritten with an empty value rather than cleared.
        getSharedPreferences(getString(R.string.password_pref), MODE_PRIVATE).edit().putString("password", "").apply();
        getSharedPreferences(getString(R.string.lang_pref_name), MODE_PRIVATE).edit().clear().apply();
        getSharedPreferences(getString(R.string.user_pref_name), MODE_PRIVATE).edit().clear().apply();
        // Open the MainActivity
        Intent commonIntent = new Intent(this, MainActivity.class);
        commonIntent.putExtra(getString(R.string.display_login_message), getString(R.string.display_login));
        commonIntent.putExtra("isDeleteAccount", false);
        commonIntent.putExtra("ShareData", shareData);
        commonIntent.setAction(action);
        commonIntent.setType(type);
        startActivity(commonIntent);
        finish();
    }

    /**
     * Dispatches an action-mode menu item by id. The details, rename, remove, edit and permissions
     * dialogs are built here; the other actions go to their controllers or to the download
     * methods.
     */
    public void handleMenuItem(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == R.id.selectAll) {
            // The collections are emptied first because setItemChecked fires
            // onItemCheckedStateChanged for each position, which adds every file back.
            selectedPositions.clear();
            selectedFiles.clear();
            final ListView listViewRef = findViewById(R.id.fileList);
            final GridView gridViewRef = findViewById(R.id.filemanagerIconsView);
            if (findViewById(R.id.filemanagerListView).getVisibility() == View.VISIBLE) {
                for (int i = 0; i < fileListAdapter.getCount(); i++) {
                    listViewRef.setItemChecked(i, true);
                }
            } else if (gridViewRef.getVisibility() == View.VISIBLE) {
                // The grid loop uses the list adapter's count; both adapters wrap the same files
                // list.
                for (int i = 0; i < fileListAdapter.getCount(); i++) {
                    gridViewRef.setItemChecked(i, true);
                }
            }
        } else if (itemId == R.id.deselectAll) {
            clearSelection();
            fileListAdapter.notifyDataSetChanged();
        } else if (itemId == R.id.details) {
            FileEntry file = selectedItem;
            // A missing shared drive name, or the literal text null, shows as empty; a missing
            // account or provider falls back to the current view's value.
            String sharedDriveName = (file.sharedDriveName == null || file.sharedDriveName.equals("null")) ? "" : file.sharedDriveName;
            String fileAccount = (file.accountName == null) ? accountName : file.accountName;
            String fileProvider = (file.provider == null) ? provider : file.provider;
            try {
                LayoutInflater inflater = getLayoutInflater();
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialogLight);
                builder.setTitle(R.string.details);
                View dialogLayout = inflater.inflate(R.layout.modal_file_details, this.rootView, false);
                builder.setView(dialogLayout);
                ((TextView) dialogLayout.findViewById(R.id.fileName)).setText(file.name);
                ((TextView) dialogLayout.findViewById(R.id.fileDate)).setText(file.date);
                ((TextView) dialogLayout.findViewById(R.id.fileProvider)).setText(fileProvider);
                ((TextView) dialogLayout.findViewById(R.id.fileSharedDriveName)).setText(sharedDriveName);
                ((TextView) dialogLayout.findViewById(R.id.fileAccount)).setText(fileAccount);
                ((TextView) dialogLayout.findViewById(R.id.filePath)).setText(file.fullPath);
                // Size is shown for files only
                if (file.type.equals("dir")) {
                    dialogLayout.findViewById(R.id.sizeContainer).setVisibility(View.GONE);
                } else {
                    dialogLayout.findViewById(R.id.sizeContainer).setVisibility(View.VISIBLE);
                    TextView sizeElement = dialogLayout.findViewById(R.id.fileSize);
                    // Size is parsed as a number of bytes for FileSizeFormatter; blank or
                    // non-numeric sizes show as empty.
                    if (file.size == null || file.size.trim().equals("")) {
                        sizeElement.setText("");
                    } else {
                        try {
                            sizeElement.setText(FileSizeFormatter.format(Long.parseLong(file.size)));
                        } catch (NumberFormatException ex) {
                            sizeElement.setText("");
                        }
                    }
                }
                NoopDialogClickListener dismissClickListener = NoopDialogClickListener.INSTANCE;
                // The neutral button is set through the builder's params directly, with the shared
                // no-op listener, so tapping OK just closes the dialog.
                AlertController.AlertParams params = builder.P;
                params.mNeutralButtonText = params.mContext.getText(R.string.ok);
                builder.P.mNeutralButtonListener = dismissClickListener;
                AlertDialog dialog = builder.create();
                dialog.show();
                // Dialog buttons exist only after show, so the OK button is widened to full width
                // here.
                Button okButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                LinearLayout.LayoutParams lpOK = (LinearLayout.LayoutParams) okButton.getLayoutParams();
                lpOK.width = ViewGroup.LayoutParams.MATCH_PARENT;
                okButton.setLayoutParams(lpOK);
            } catch (Throwable e) {
                Toast.makeText(this, getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                reportCrash("showDetailsModal\t" + sw);
            }
        } else if (itemId == R.id.rename) {
            RenameController renameController = new RenameController(this);
            try {
                LayoutInflater inflater = renameController.activity.getLayoutInflater();
                AlertDialog.Builder builder = new AlertDialog.Builder(renameController.activity, R.style.CustomAlertDialogLight);
                builder.setTitle(R.string.rename);
                renameController.view = inflater.inflate(R.layout.modal_rename, renameController.activity.rootView, false);
                builder.setView(renameController.view);
                TextView renameModalText = renameController.view.findViewById(R.id.renameModalText);
                // The bold span starts at the prompt's length, which is the space before the name,
                // and runs to the end; with a 10-character prompt, indexes 10 onward are bold.
                int boldStart = renameController.activity.getString(R.string.enter_new_name_for).length();
                String text = renameController.activity.getString(R.string.enter_new_name_for) + " " + renameController.file.name;
                SpannableString boldSpan = new SpannableString(text);
                boldSpan.setSpan(new StyleSpan(Typeface.BOLD), boldStart, boldSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                renameModalText.setText(boldSpan);
                EditText newName = renameController.view.findViewById(R.id.newName);
                newName.setText(renameController.file.name);
                builder.setNegativeButton(R.string.cancel, NoopDialogClickListener.INSTANCE);
                // Both buttons get the no-op listener here; RenameDialogShowListener is attached
                // on show together with the name field.
                builder.setPositiveButton(R.string.rename, NoopDialogClickListener.INSTANCE);
                renameController.dialog = builder.create();
                renameController.dialog.setOnShowListener(new RenameDialogShowListener(renameController, newName));
                renameController.dialog.show();
            } catch (Throwable e) {
                FileManagerActivity owner = renameController.activity;
                Toast.makeText(owner, owner.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                renameController.activity.reportCrash("showRenameModal\t" + sw);
            }
        } else if (itemId == R.id.copy) {
            CopyController copyController = new CopyController(this);
            copyController.start();
        } else if (itemId == R.id.move) {
            MoveController moveController = new MoveController(this);
            moveController.start();
        } else if (itemId == R.id.delete) {
            RemoveController removeController = new RemoveController(this);
            try {
                LayoutInflater inflater = removeController.activity.getLayoutInflater();
                AlertDialog.Builder builder = new AlertDialog.Builder(removeController.activity, R.style.CustomAlertDialogLight);
                builder.setTitle(R.string.remove);
                removeController.view = inflater.inflate(R.layout.modal_remove, removeController.activity.rootView, false);
                builder.setView(removeController.view);
                TextView removeModalText = removeController.view.findViewById(R.id.removeModalText);
                ImageButton showDetailsButton = removeController.view.findViewById(R.id.showDetailsButton);
                ImageButton hideDetailsButton = removeController.view.findViewById(R.id.hideDetailsButton);
                LinearLayout selectedItemsList = removeController.view.findViewById(R.id.selectedItemsList);
                // In selection mode the message shows the count and a collapsible list of names;
                // otherwise it names the first entry of the controller's files, which must not be
                // empty.
                if (removeController.activity.isSelectionMode) {
                    removeModalText.setText(String.format(removeController.activity.getString(R.string.delete_files_confirmation), removeController.files.size()));
                    showDetailsButton.setVisibility(View.VISIBLE);
                    for (FileEntry file : removeController.files) {
                        TextView fileName = new TextView(removeController.activity);
                        fileName.setText(file.name);
                        fileName.setPadding(10, 0, 0, 0);
                        selectedItemsList.addView(fileName);
                    }
                    showDetailsButton.setOnClickListener(new ShowDetailsClickListener(selectedItemsList, hideDetailsButton));
                    hideDetailsButton.setOnClickListener(new HideDetailsClickListener(selectedItemsList, showDetailsButton));
                } else {
                    removeModalText.setText(String.format(removeController.activity.getString(R.string.delete_single_file_confirmation), removeController.files.get(0).name));
                    showDetailsButton.setVisibility(View.GONE);
                    hideDetailsButton.setVisibility(View.GONE);
                    selectedItemsList.setVisibility(View.GONE);
                }
                builder.setPositiveButton(R.string.remove, NoopDialogClickListener.INSTANCE);
                // Only cancel gets its own listener here; RemoveDialogShowListener is attached on
                // show.
                builder.setNegativeButton(R.string.cancel, new RemoveCancelListener(removeController));
                removeController.dialog = builder.create();
                removeController.dialog.setOnShowListener(new RemoveDialogShowListener(removeController));
                removeController.dialog.show();
            } catch (Throwable e) {
                FileManagerActivity owner = removeController.activity;
                Toast.makeText(owner, owner.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                removeController.activity.reportCrash("showRemoveModal\t" + sw);
            }
        } else if (itemId == R.id.backup) {
            showBackupDialog();
        } else if (itemId == R.id.edit) {
            EditController controller = new EditController(this);
            try {
                LayoutInflater inflater = getLayoutInflater();
                AlertDialog.Builder builder = new AlertDialog.Builder(controller.activity, R.style.CustomAlertDialogLight);
                builder.setTitle(R.string.edit);
                controller.view = inflater.inflate(R.layout.modal_edit, controller.activity.rootView, false);
                builder.setView(controller.view);
                TextView filePath = controller.view.findViewById(R.id.filePath);
                filePath.setText(controller.file.path);
                controller.content = controller.view.findViewById(R.id.content);
                builder.setPositiveButton(R.string.save, NoopDialogClickListener.INSTANCE);
                builder.setNegativeButton(R.string.cancel, NoopDialogClickListener.INSTANCE);
                controller.dialog = builder.create();
                controller.dialog.setOnShowListener(new EditDialogShowListener(controller));
                controller.dialog.show();
            } catch (Throwable e) {
                FileManagerActivity owner = controller.activity;
                Toast.makeText(owner, owner.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                controller.activity.reportCrash("showEditModal\t" + sw);
            }
            EditFileTask editFileTask = new EditFileTask(controller);
            editFileTask.execute();
        } else if (itemId == R.id.encrypt) {
            EncryptController encryptController = new EncryptController(this);
            encryptController.start();
        } else if (itemId == R.id.decrypt) {
            DecryptController decryptController = new DecryptController(this);
            decryptController.start();
        } else if (itemId == R.id.download) {
            downloadFile(selectedItem, 0);
        } else if (itemId == R.id.share) {
            // SILVER plans get the upgrade prompt; other plans download with action 2, which
            // shares the file once it is saved.
            if (planType == PlanType.SILVER)
                showUpgradeDialog();
            else
                downloadFile(selectedItem, 2);
        } else if (itemId == R.id.permissions) {
            PermissionsController controller = new PermissionsController(this);
            try {
                LayoutInflater inflater = controller.activity.getLayoutInflater();
                AlertDialog.Builder builder = new AlertDialog.Builder(controller.activity, R.style.CustomAlertDialogLight);
                builder.setTitle(R.string.change_permissions);
                controller.view = inflater.inflate(R.layout.modal_permissions, controller.activity.rootView, false);
                builder.setView(controller.view);

                controller.sharedWithList = controller.view.findViewById(R.id.sharedWithListView);

                controller.progressHolder = controller.view.findViewById(R.id.progressBarHolder);
                controller.progressHolder.setVisibility(View.GONE);

                ListView addUserList = controller.view.findViewById(R.id.addUserListView);
                controller.users.clear();
                controller.adapter = new PermissionAdapter(controller.activity, controller.users);
                addUserList.setAdapter(controller.adapter);
                Button addUserButton = controller.view.findViewById(R.id.addUserButton);

                CheckBox signInRequired = controller.view.findViewById(R.id.signInRequired);
                CheckBox sendInvitation = controller.view.findViewById(R.id.sendInvitation);
                EditText message = controller.view.findViewById(R.id.message);
                CheckBox addUserRead = controller.view.findViewById(R.id.addUserRead);
                CheckBox addUserWrite = controller.view.findViewById(R.id.addUserWrite);
                addUserButton.setOnClickListener(new AddUserClickListener(controller));
                builder.setPositiveButton(R.string.change, NoopDialogClickListener.INSTANCE);
                builder.setNegativeButton(R.string.cancel, NoopDialogClickListener.INSTANCE);
                controller.dialog = builder.create();
                Button getSharingLinkButton = controller.view.findViewById(R.id.getSharingLink);
                EditText sharingLinkText = controller.view.findViewById(R.id.sharingLink);
                AppCompatSpinner sharingLinkAccess = controller.view.findViewById(R.id.sharingLinkAccess);
                String[] array;
                // One provider value selects its own sharing link access choices; the unix
                // provider also hides the add-user section.
                if (controller.provider.equals("onedrive")) {
                    array = controller.activity.getResources().getStringArray(R.array.sharing_link_access_onedrive);
                } else {
                    array = controller.activity.getResources().getStringArray(R.array.sharing_link_access_general);
                }
                sharingLinkAccess.setAdapter(new ArrayAdapter<>(controller.activity, android.R.layout.simple_spinner_item, array));
                getSharingLinkButton.setOnClickListener(new SharingLinkClickListener(controller, sharingLinkText, sharingLinkAccess));
                if (controller.provider.equals("unix")) {
                    controller.view.findViewById(R.id.addUserContainer).setVisibility(View.GONE);
                }
                controller.dialog.setOnShowListener(new PermissionsDialogShowListener(controller, addUserRead, addUserWrite, signInRequired, sendInvitation, message));
                controller.dialog.show();
            } catch (Throwable e) {
                FileManagerActivity owner = controller.activity;
                Toast.makeText(owner, owner.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                controller.activity.reportCrash("showPermissionsModal\t" + sw);
            }
            // The permissions task runs after the dialog setup, outside its try block.
            PermissionsTask permissionsTask = new PermissionsTask(controller);
            permissionsTask.execute();
        } else if (itemId == R.id.compress) {
            CompressController compressController = new CompressController(this);
            compressController.start();
        } else if (itemId == R.id.extract) {
            ExtractController extractController = new ExtractController(this);
            extractController.start();
        } else if (itemId == R.id.downloadAsZip) {
            final int os = Build.VERSION.SDK_INT;
            // On API 23 to 32 without write permission, request code 2 resumes this download from
            // onRequestPermissionsResult.
            if (os >= Build.VERSION_CODES.M && os <= Build.VERSION_CODES.S_V2
                    && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            } else {
                if (os >= Build.VERSION_CODES.TIRAMISU) {
                    ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                StringBuilder itemParam = new StringBuilder();
                StringBuilder fileIdsParam = new StringBuilder();
                StringBuilder fileSizes = new StringBuilder();
                StringBuilder accountsParam = new StringBuilder();
                StringBuilder providersParam = new StringBuilder();

                // Unlike the code-2 path, each file also adds its account and provider, so items
                // from several accounts can be fetched. At least one selected file is needed for
                // the trims below.
                for (FileEntry file : selectedFiles) {
                    itemParam.append("items=").append(Uri.encode(file.path)).append("&");
                    fileIdsParam.append("fileIds=").append(Uri.encode(file.key)).append("&");
                    fileSizes.append("fileSizes=").append(Uri.encode(file.size)).append("&");
                    accountsParam.append("accounts=").append(Uri.encode(file.accountName)).append("&");
                    providersParam.append("providers=").append(Uri.encode(file.provider)).append("&");
                }

                itemParam.setLength(itemParam.length() - 1);
                fileIdsParam.setLength(fileIdsParam.length() - 1);
                fileSizes.setLength(fileSizes.length() - 1);
                accountsParam.setLength(accountsParam.length() - 1);
                providersParam.setLength(providersParam.length() - 1);
                String timestamp = ("" + new Date().getTime()).substring(8, 13);
                // Start the download
                String downloadUrl = getString(R.string.filemanager_url) + "?action=downloadMultiple&" + itemParam + "&" + fileIdsParam + "&" + fileSizes + "&toFilename=" + timestamp + "-mivinex-files.zip&" + accountsParam + "&" + providersParam;
                String filename = timestamp + "-mivinex-files.zip";
                enqueueDownload(downloadUrl, filename, 0);
            }
        }
    }

    /**
     * True whenever an active network object exists, without checking whether it is connected.
     */
    public boolean isNetworkAvailable() {
        return ((ConnectivityManager) this.activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() != null;
    }

    /**
     * Posts a searchAll request for the query on the shared queue; SearchSuccessListener and
     * SearchErrorListener receive the progress controller and handle the reply.
     */
    public void searchFiles(String query) {
        ProgressController progressController = new ProgressController(this);
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("action", "searchAll");
            jsonObj.put("query", query);
        } catch (JSONException e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            progressController.activity.reportCrash("search\t" + sw);
        }
        progressController.activity.showProgress();
        String url = progressController.activity.getString(R.string.search_url);
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, jsonObj, new SearchSuccessListener(progressController, query), new SearchErrorListener(progressController));
        // Zero timeout and zero retries, so the search is sent only once.
        req.setRetryPolicy(new DefaultRetryPolicy(
                0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        progressController.activity.requestQueue.add(req);
    }

    // True when a file with this name is already listed; multi-account views never report a clash
    public boolean containsFileName(String name) {
        if (isSharedAccountView) {
            return false;
        }
        for (FileEntry file : files) {
            // Exact, case-sensitive comparison: Report.pdf does not clash with report.pdf.
            if (file.name.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Picks one comma-separated operations resource in this order: top-level s3drive bucket, file
     * ending in the saved compress extension, editable file, then general file or folder. The
     * returned names must match menu item ids.
     */
    public String[] getMenuOperations(FileEntry file) {
        int resourceId;
        String compressExtension = getSharedPreferences(getString(R.string.user_pref_name), MODE_PRIVATE).
                getString("compress_extension", "");
        // indexOf('/', 1) == -1 means there is no slash after the first character: /photos is a
        // bucket, /photos/a.jpg is not.
        if (file.provider.equals("s3drive") && file.path.indexOf("/", 1) == -1) {
            // Item is an S3 bucket
            resourceId = R.string.s3_bucket_operations;
        } else if (file.name.endsWith(compressExtension) && file.type.equals("file")) {
            resourceId = R.string.zip_file_operations;
        } else if (file.type.equals("file")) {
            // Patterns are separated by |, so the split needs the escaped regex; each pattern is
            // compared with the text after the last dot.
            String[] patterns = getString(R.string.editable_file_pattern).split("\\|");
            boolean isEditable = false;
            for (String extension : patterns) {
                // A name without a dot has no extension and is never treated as editable.
                if (!file.name.contains(".")) {
                    break;
                }
                // report.final.txt yields txt, which matches only if the pattern resource lists
                // txt.
                String fileExtension = file.name.substring(file.name.lastIndexOf(".") + 1);
                if (fileExtension.equals(extension)) {
                    isEditable = true;
                    break;
                }
            }
            if (isEditable) {
                // item is an editable file
                resourceId = R.string.editable_file_operations;
            } else {
                // item is not an editable file
                resourceId = file.type.equals("file") ? R.string.general_file_operations : R.string.general_folder_operations;
            }
        } else {
            resourceId = file.type.equals("file") ? R.string.general_file_operations : R.string.general_folder_operations;
        }
        String operations = getString(resourceId);
        return operations.split(",");
    }

    /**
     * Returns the operations allowed for the whole selection. Multi-account views intersect the
     * per-item lists; other views choose a fixed resource from the first item and from whether any
     * folder is selected.
     */
    public String[] getMultiSelectOperations(ArrayList<FileEntry> files) {
        String[] operations;
        String intersection;
        // Multi-account views intersect the operations of every selected item
        if (isSharedAccountView) {
            operations = getString(R.string.folders_multiselect).split(",");
            List<String> multiSelectOperations = Arrays.asList(operations);
            for (FileEntry file : files) {
                List<String> currentOperations = Arrays.asList(getMenuOperations(file));
                // A single selected file keeps all of its own operations
                if (files.size() == 1 && !"dir".equals(file.type)) {
                    multiSelectOperations = currentOperations;
                } else {
                    ArrayList<String> intersect = new ArrayList<>();
                    // Sort the smaller list and walk the larger one
                    if (multiSelectOperations.size() >= currentOperations.size()) {
                        List<String> swap = currentOperations;
                        currentOperations = multiSelectOperations;
                        multiSelectOperations = swap;
                    }
                    // Sorting only changes order; contains below is still a linear search.
                    Collections.sort(multiSelectOperations);
                    for (int i = 0; i < currentOperations.size(); i++) {
                        // If the operation is not present in both, skip it
                        if (!multiSelectOperations.contains(currentOperations.get(i))) {
                            continue;
                        }
                        // Keeps each operation once, even if the walked list repeats it.
                        if (!intersect.contains(currentOperations.get(i))) {
                            intersect.add(currentOperations.get(i));
                        }
                    }
                    multiSelectOperations = intersect;
                }
            }
            String[] commonOperations = new String[multiSelectOperations.size()];
            for (int i = 0; i < commonOperations.length; i++) {
                commonOperations[i] = multiSelectOperations.get(i);
            }
            return commonOperations;
        }
        FileEntry singleFile = null;
        // The first element decides the single-item and bucket cases; for an empty list singleFile
        // stays null and only_files_multiselect is returned.
        if (files.iterator().hasNext()) {
            singleFile = files.iterator().next();
        }
        // There is no point running the code below for a single file selection
        if (files.size() == 1 && singleFile != null) {
            return getMenuOperations(singleFile);
        }
        // Only the first item is tested for being a bucket.
        if (singleFile != null && singleFile.provider.equals("s3drive") && singleFile.path.indexOf("/", 1) == -1) {
            // Item is an S3 bucket
            intersection = getString(R.string.s3_buckets_multiselect);
            operations = intersection.split(",");
        } else {
            int folders = 0;
            for (FileEntry file : files) {
                // Stops at the first folder, so folders ends as either 0 or 1.
                if (file.type.equals("dir")) {
                    folders++;
                    break;
                }
            }
            if (folders > 0) {
                // The selection contains a folder
                intersection = getString(R.string.folders_multiselect);
                operations = intersection.split(",");
            } else {
                // All of the selected files are files
                intersection = getString(R.string.only_files_multiselect);
                operations = intersection.split(",");
            }
        }
        return operations;
    }

    /**
     * Depth-first walk that appends each regular file's absolute path to collectedPaths; anything
     * that is not a file is treated as a folder and descended into.
     */
    public final void collectFilePaths(File folder) {
        for (File child : folder.listFiles()) {
            if (child.isFile()) {
                collectedPaths.add(child.getAbsolutePath());
            } else {
                // If the child is a folder, recursively collect the file paths within it
                collectFilePaths(child);
            }
        }
    }

    /**
     * Writes every file under folder into a new zip at zipFilePath, with entry names relative to
     * folder: for folder /a/b, the file /a/b/c/d.txt is stored as c/d.txt. Empty subfolders get no
     * entry. An IOException shows a toast and is reported.
     */
    public final void zipFolder(File folder, String zipFilePath) {
        collectedPaths.clear(); // Clear any previously collected file paths

        try {
            // Collect all the file paths within the folder and its subfolders
            collectFilePaths(folder);

            FileOutputStream fos = new FileOutputStream(zipFilePath);
            ZipOutputStream zos = new ZipOutputStream(fos);

            for (String filePath : collectedPaths) {
                System.out.println("Zipping " + filePath);

                // The +1 drops the separator after the folder path, so entry names do not start
                // with a slash.
                ZipEntry ze = new ZipEntry(filePath.substring(folder.getAbsolutePath().length() + 1));
                zos.putNextEntry(ze);

                FileInputStream fis = new FileInputStream(filePath);
                byte[] buffer = new byte[1024];
                int len;

                // Copies in 1024-byte chunks until read reports no more bytes.
                while ((len = fis.read(buffer)) > 0) {
                    zos.write(buffer, 0, len);
                }

                zos.closeEntry();
                fis.close();
            }

            zos.close();
            fos.close();
        } catch (IOException e) {
            Toast.makeText(activity, getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            reportCrash(sw.toString());
        }
    }

    /**
     * The folder on screen; relies on the trail holding at least the root entry that
     * resetRootFolder or openSearchResults adds.
     */
    public FileEntry currentFolder() {
        return breadcrumbs.get(breadcrumbs.size() - 1);
    }

    /**
     * Swaps this activity's content to the main layout with the slide pager instead of starting
     * another activity. The page after the current one is shown when this intent's display-login
     * extra equals the display_login string.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    public final void showLoginScreen() {
        try {
            setContentView(R.layout.activity_main);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            ViewPager viewPager = findViewById(R.id.horizontalViewPager);
            SlidePagerAdapter adapter = new SlidePagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(adapter);
            // Move to the login page when the intent asks for it
            Intent intent = getIntent();
            String intentValue = intent.getStringExtra(getString(R.string.display_login_message));
            if (intentValue != null && intentValue.equals(getString(R.string.display_login))) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        } catch (Throwable e) {
            Toast.makeText(activity, getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            reportCrash(sw.toString());
        }
    }

    public void showLanguageDialog() {
        try {
            LayoutInflater inflater = getLayoutInflater();
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialogLight);
            builder.setTitle(R.string.select_language);
            View dialogLayout = inflater.inflate(R.layout.modal_select_language, rootView, false);
            // The saved language code must be the entry name of a radio button in this layout; an
            // unknown or null code finds no button, and the resulting failure is caught and
            // reported.
            final RadioButton checkedLangButton = dialogLayout.findViewById(getResources().getIdentifier(languageCode, "id", getPackageName()));
            checkedLangButton.setChecked(true);
            // Setting the builder's params view directly has the same effect as setView.
            builder.P.mView = dialogLayout;
            languageDialog = builder.create();
            languageDialog.show();
        } catch (Throwable e) {
            Toast.makeText(activity, getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            reportCrash(sw.toString());
        }
    }

    public void showAutoRefreshDialog() {
        try {
            LayoutInflater inflater = getLayoutInflater();
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialogLight);
            builder.setTitle(R.string.menu_auto_refresh);
            View dialogLayout = inflater.inflate(R.layout.modal_select_auto_refresh, rootView, false);
            // Same lookup as the language dialog, using the saved auto-refresh option as the
            // button name.
            final RadioButton checkedButton = dialogLayout.findViewById(getResources().getIdentifier(autoRefreshOption, "id", getPackageName()));
            checkedButton.setChecked(true);
            builder.P.mView = dialogLayout;
            autoRefreshDialog = builder.create();
            autoRefreshDialog.show();
        } catch (Throwable e) {
            Toast.makeText(activity, getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            reportCrash(sw.toString());
        }
    }

    /**
     * Rereads the backup frequency from preferences before building the dialog, so a value saved
     * since onCreate is the one pre-checked.
     */
    public void showBackupDialog() {
        try {
            SharedPreferences prefs = getSharedPreferences(
                    getString(R.string.freq_pref_name), MODE_PRIVATE);
            frequencyCode = prefs.getString("frequencyCode", null);
            LayoutInflater inflater = getLayoutInflater();
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialogLight);
            builder.setTitle(R.string.select_frequency);
            View dialogLayout = inflater.inflate(R.layout.modal_select_frequency, rootView, false);
            final RadioButton checkedFrequencyButton = dialogLayout.findViewById(getResources().getIdentifier(frequencyCode, "id", getPackageName()));
            checkedFrequencyButton.setChecked(true);
            builder.P.mView = dialogLayout;
            frequencyDialog = builder.create();
            frequencyDialog.show();
        } catch (Throwable e) {
            Toast.makeText(activity, getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            reportCrash(sw.toString());
        }
    }

    /**
     * Click handler for the backup frequency buttons. no stops UploadService. three, six, twelve
     * and twentyfour zip each subfolder of Downloads, collect every non-folder item there as a
     * content uri, and start FolderZipTask with 3, 6, 12 or 24. The progress overlay is hidden
     * only when at least one uri is found.
     */
    public void setFrequency(View view) {
        try {
            showProgress();
            boolean checked = ((RadioButton) view).isChecked();
            String frequencyCode = getResources().getResourceEntryName(view.getId());
            frequencyDialog.dismiss();
            if (checked) {
                getSharedPreferences(getString(R.string.freq_pref_name), MODE_PRIVATE).
                        edit().putString("frequencyCode", frequencyCode).apply();
                if (frequencyCode.equalsIgnoreCase("no")) {
                    // Stop the upload service
                    Intent serviceIntent = new Intent(this, UploadService.class);
                    stopService(serviceIntent);
                } else {
                    if (frequencyCode.equalsIgnoreCase("three")) {
                        String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
                        File[] downloads = new File(storageRoot + File.separator + Environment.DIRECTORY_DOWNLOADS).listFiles();
                        if (downloads != null) {
                            for (File folder : downloads) {
                                if (folder.isDirectory()) {
                                    // A subfolder named Photos becomes Photos.zip beside it in the
                                    // Downloads folder.
                                    zipFolder(new File("sdcard" + File.separator + Environment.DIRECTORY_DOWNLOADS + "/" + folder.getName()),
                                            "sdcard" + File.separator + Environment.DIRECTORY_DOWNLOADS + "/" + folder.getName() + ".zip");
                                }
                            }
                        }

                        File downloadsDirectory = new File("sdcard" + File.separator + Environment.DIRECTORY_DOWNLOADS);
                        File[] folderItems = downloadsDirectory.listFiles();
                        // Every file in Downloads is collected, both the zips just made and any
                        // files that were already there.
                        ArrayList<Uri> uris = new ArrayList<>();
                        if (folderItems != null) {
                            for (File zip : folderItems) {
                                if (!zip.isDirectory()) {
                                    Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider",
                                            new File("sdcard" + File.separator + Environment.DIRECTORY_DOWNLOADS + "/" + zip.getName()));
                                    uris.add(uri);
                                }
                            }
                        }
                        if (uris.size() > 0) {
                            hideProgress();
                            FolderZipTask zipTask = new FolderZipTask(this, uris, 3, this);
                            zipTask.start();
                        }
                    } else if (frequencyCode.equalsIgnoreCase("six")) {
                        String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
                        File[] downloads = new File(storageRoot + File.separator + Environment.DIRECTORY_DOWNLOADS).listFiles();
                        if (downloads != null) {
                            for (File folder : downloads) {
                                if (folder.isDirectory()) {
                                    zipFolder(new File("sdcard" + File.separator + Environment.DIRECTORY_DOWNLOADS + "/" + folder.getName()),
                                            "sdcard" + File.separator + Environment.DIRECTORY_DOWNLOADS + "/" + folder.getName() + ".zip");
                                }
                            }
                        }

                        File downloadsDirectory = new File("sdcard" + File.separator + Environment.DIRECTORY_DOWNLOADS);
                        File[] folderItems = downloadsDirectory.listFiles();
                        ArrayList<Uri> uris = new ArrayList<>();
                        if (folderItems != null) {
                            for (File zip : folderItems) {
                                if (!zip.isDirectory()) {
                                    Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider",
                                            new File("sdcard" + File.separator + Environment.DIRECTORY_DOWNLOADS + "/" + zip.getName()));
                                    uris.add(uri);
                                }
                            }
                        }
                        if (uris.size() > 0) {
                            hideProgress();
                            FolderZipTask zipTask = new FolderZipTask(this, uris, 6, this);
                            zipTask.start();
                        }
                    } else if (frequencyCode.equalsIgnoreCase("twelve")) {
                        String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
                        File[] downloads = new File(storageRoot + File.separator + Environment.DIRECTORY_DOWNLOADS).listFiles();
                        if (downloads != null) {
                            for (File folder : downloads) {
                                if (folder.isDirectory()) {
                                    zipFolder(new File("sdcard" + File.separator + Environment.DIRECTORY_DOWNLOADS + "/" + folder.getName()),
                                            "sdcard" + File.separator + Environment.DIRECTORY_DOWNLOADS + "/" + folder.getName() + ".zip");
                                }
                            }
                        }

                        File downloadsDirectory = new File("sdcard" + File.separator + Environment.DIRECTORY_DOWNLOADS);
                        File[] folderItems = downloadsDirectory.listFiles();
                        ArrayList<Uri> uris = new ArrayList<>();
                        if (folderItems != null) {
                            for (File zip : folderItems) {
                                if (!zip.isDirectory()) {
                                    Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider",
                                            new File("sdcard" + File.separator + Environment.DIRECTORY_DOWNLOADS + "/" + zip.getName()));
                                    uris.add(uri);
                                }
                            }
                        }
                        if (uris.size() > 0) {
                            hideProgress();
                            FolderZipTask zipTask = new FolderZipTask(this, uris, 12, this);
                            zipTask.start();
                        }
                    } else if (frequencyCode.equalsIgnoreCase("twentyfour")) {
                        String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
                        File[] downloads = new File(storageRoot + File.separator + Environment.DIRECTORY_DOWNLOADS).listFiles();
                        if (downloads != null) {
                            for (File folder : downloads) {
                                if (folder.isDirectory()) {
                                    zipFolder(new File("sdcard" + File.separator + Environment.DIRECTORY_DOWNLOADS + "/" + folder.getName()),
                                            "sdcard" + File.separator + Environment.DIRECTORY_DOWNLOADS + "/" + folder.getName() + ".zip");
                                }
                            }
                        }

                        File downloadsDirectory = new File("sdcard" + File.separator + Environment.DIRECTORY_DOWNLOADS);
                        File[] folderItems = downloadsDirectory.listFiles();
                        ArrayList<Uri> uris = new ArrayList<>();
                        if (folderItems != null) {
                            for (File zip : folderItems) {
                                if (!zip.isDirectory()) {
                                    Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider",
                                            new File("sdcard" + File.separator + Environment.DIRECTORY_DOWNLOADS + "/" + zip.getName()));
                                    uris.add(uri);
                                }
                            }
                        }
                        if (uris.size() > 0) {
                            hideProgress();
                            FolderZipTask zipTask = new FolderZipTask(this, uris, 24, this);
                            zipTask.start();
                        }
                    }
                }
            }
        } catch (Throwable e) {
            Toast.makeText(activity, getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            reportCrash(sw.toString());
        }
    }

    /**
     * Rereads the sync frequency preference so the dialog pre-checks the saved button.
     */
    public void showSyncDialog() {
        try {
            SharedPreferences prefs = getSharedPreferences(
                    getString(R.string.freq_sync_pref_name), MODE_PRIVATE);
            frequencySyncCode = prefs.getString("frequencySyncCode", null);
            LayoutInflater inflater = getLayoutInflater();
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialogLight);
            builder.setTitle(R.string.select_sync_frequency);
            View dialogLayout = inflater.inflate(R.layout.modal_select_sync_frequency, rootView, false);
            final RadioButton checkedFrequencyButton = dialogLayout.findViewById(getResources().getIdentifier(frequencySyncCode, "id", getPackageName()));
            checkedFrequencyButton.setChecked(true);
            builder.P.mView = dialogLayout;
            syncFrequencyDialog = builder.create();
            syncFrequencyDialog.show();
        } catch (Throwable e) {
            Toast.makeText(activity, getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            reportCrash(sw.toString());
        }
    }

    /**
     * Click handler for the sync frequency buttons. no stops AutoSyncService; the other codes zip
     * matching folders, then start SyncFrequencyTask with the Downloads listing, the number
     * matching the code name and the files list.
     */
    public void setSyncFrequency(View view) {
        try {
            showProgress();
            boolean checked = ((RadioButton) view).isChecked();
            String frequencyCode = getResources().getResourceEntryName(view.getId());
            syncFrequencyDialog.dismiss();
            if (checked) {
                getSharedPreferences(getString(R.string.freq_sync_pref_name), MODE_PRIVATE).
                        edit().putString("frequencySyncCode", frequencyCode).apply();
                if (frequencyCode.equalsIgnoreCase("no")) {
                    // Stop the sync service
                    Intent serviceIntent = new Intent(this, AutoSyncService.class);
                    stopService(serviceIntent);
                } else {
                    if (frequencyCode.equalsIgnoreCase("three")) {
                        ContextWrapper cw = new ContextWrapper(getApplicationContext());
                        // Names come from the app-specific external Downloads folder, but a zip is
                        // made only when a folder with the same name exists in the shared
                        // Downloads folder.
                        File[] appDownloads = cw.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).listFiles();
                        if (appDownloads != null) {
                            for (File folder : appDownloads) {
                                if (new File("sdcard" + File.separator + Environment.DIRECTORY_DOWNLOADS + "/" + folder.getName()).isDirectory()) {
                                    zipFolder(new File("sdcard" + File.separator + Environment.DIRECTORY_DOWNLOADS + "/" + folder.getName()),
                                            "sdcard" + File.separator + Environment.DIRECTORY_DOWNLOADS + "/" + folder.getName() + ".zip");
                                }
                            }
                        }

                        File downloadsDirectory = new File("sdcard" + File.separator + Environment.DIRECTORY_DOWNLOADS);
                        File[] folderItems = downloadsDirectory.listFiles();
                        // The task starts only when the shared Downloads folder lists at least one
                        // item; otherwise the progress overlay stays visible.
                        if (folderItems != null && folderItems.length > 0) {
                            hideProgress();
                            SyncFrequencyTask syncTask = new SyncFrequencyTask(this, folderItems, 3, files, this);
                            syncTask.start();
                        }
                    } else if (frequencyCode.equalsIgnoreCase("six")) {
                        ContextWrapper cw = new ContextWrapper(getApplicationContext());
                        File[] appDownloads = cw.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).listFiles();
                        if (appDownloads != null) {
                            for (File folder : appDownloads) {
                                if (new File("sdcard" + File.separator + Environment.DIRECTORY_DOWNLOADS + "/" + folder.getName()).isDirectory()) {
                                    zipFolder(new File("sdcard" + File.separator + Environment.DIRECTORY_DOWNLOADS + "/" + folder.getName()),
                                            "sdcard" + File.separator + Environment.DIRECTORY_DOWNLOADS + "/" + folder.getName() + ".zip");
                                }
                            }
                        }

                        File downloadsDirectory = new File("sdcard" + File.separator + Environment.DIRECTORY_DOWNLOADS);
                        File[] folderItems = downloadsDirectory.listFiles();
                        if (folderItems != null && folderItems.length > 0) {
                            hideProgress();
                            SyncFrequencyTask syncTask = new SyncFrequencyTask(this, folderItems, 6, files, this);
                            syncTask.start();
                        }
                    } else if (frequencyCode.equalsIgnoreCase("twelve")) {
                        ContextWrapper cw = new ContextWrapper(getApplicationContext());
                        File[] appDownloads = cw.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).listFiles();
                        if (appDownloads != null) {
                            for (File folder : appDownloads) {
                                if (new File("sdcard" + File.separator + Environment.DIRECTORY_DOWNLOADS + "/" + folder.getName()).isDirectory()) {
                                    zipFolder(new File("sdcard" + File.separator + Environment.DIRECTORY_DOWNLOADS + "/" + folder.getName()),
                                            "sdcard" + File.separator + Environment.DIRECTORY_DOWNLOADS + "/" + folder.getName() + ".zip");
                                }
                            }
                        }

                        File downloadsDirectory = new File("sdcard" + File.separator + Environment.DIRECTORY_DOWNLOADS);
                        File[] folderItems = downloadsDirectory.listFiles();
                        if (folderItems != null && folderItems.length > 0) {
                            hideProgress();
                            SyncFrequencyTask syncTask = new SyncFrequencyTask(this, folderItems, 12, files, this);
                            syncTask.start();
                        }
                    } else if (frequencyCode.equalsIgnoreCase("twentyfour")) {
                        ContextWrapper cw = new ContextWrapper(getApplicationContext());
                        File[] appDownloads = cw.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).listFiles();
                        if (appDownloads != null) {
                            for (File folder : appDownloads) {
                                if (new File("sdcard" + File.separator + Environment.DIRECTORY_DOWNLOADS + "/" + folder.getName()).isDirectory()) {
                                    zipFolder(new File("sdcard" + File.separator + Environment.DIRECTORY_DOWNLOADS + "/" + folder.getName()),
                                            "sdcard" + File.separator + Environment.DIRECTORY_DOWNLOADS + "/" + folder.getName() + ".zip");
                                }
                            }
                        }

                        File downloadsDirectory = new File("sdcard" + File.separator + Environment.DIRECTORY_DOWNLOADS);
                        File[] folderItems = downloadsDirectory.listFiles();
                        if (folderItems != null && folderItems.length > 0) {
                            hideProgress();
                            SyncFrequencyTask syncTask = new SyncFrequencyTask(this, folderItems, 24, files, this);
                            syncTask.start();
                        }
                    }
                }
            }
        } catch (Throwable e) {
            Toast.makeText(activity, getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            reportCrash(sw.toString());
        }
    }

    /**
     * Same click-handler pattern as setColumn, for the language code; recreate lets onCreate pick
     * up the new language preference.
     */
    public void setLanguage(View view) {
        try {
            boolean checked = ((RadioButton) view).isChecked();
            String languageCode = getResources().getResourceEntryName(view.getId());
            languageDialog.dismiss();
            if (checked) {
                getSharedPreferences(getString(R.string.lang_pref_name), MODE_PRIVATE).
                        edit().putString("languageCode", languageCode).apply();
                recreate();
            }
        } catch (Throwable e) {
            Toast.makeText(activity, getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            reportCrash(sw.toString());
        }
    }

    // True once images, audio and video have all been found missing
    public final boolean needsAllMediaPermissions() {
        return needsImagePermission && needsAudioPermission && needsVideoPermission;
    }

    /**
     * Hides the soft keyboard for the window that holds the given view.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Does nothing until onCreateOptionsMenu has stored the notifications item.
     */
    public void resetNotificationIcon() {
        if (notificationsMenuItem != null) {
            notificationsMenuItem.setIcon(R.drawable.ic_notifications_24dp);
        }
    }

    /**
     * Only request code 1, the upload picker, is handled; the picked uris are uploaded while
     * isUploadEnabled is true.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == 1) {
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        ArrayList<Uri> selectedImages = new ArrayList<>();
                        // Several picks arrive as ClipData and a single pick as getData; if
                        // neither is present, an empty list is still handed to UploadTask.
                        if (data.getClipData() != null) {
                            // For selecting multiple files
                            ClipData clipData = data.getClipData();
                            for (int i = 0; i < clipData.getItemCount(); i++) {
                                Uri uri = clipData.getItemAt(i).getUri();
                                selectedImages.add(uri);
                            }
                        } else if (data.getData() != null) {
                            // For selecting a single file
                            Uri uri = data.getData();
                            selectedImages.add(uri);
                        }
                        if (isUploadEnabled) {
                            new UploadTask(
                                    this,
                                    selectedImages, requestQueue
                            ).start();
                        }
                    }
                }
            }
        } catch (Throwable e) {
            Toast.makeText(activity, getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            reportCrash(sw.toString());
        }
    }

    /**
     * Builds the service download URL for file and enqueues it; action 0 only downloads, 1 opens
     * the file and 2 shares it once saved. On API 23 to 32 without write permission it asks with
     * request code 1 and returns. The result handler rebuilds the URL from selectedItem, so
     * callers pass selectedItem as file.
     */
    public void downloadFile(FileEntry file, int action) {
        final int os = Build.VERSION.SDK_INT;
        // Devices with Android API Level between 23 & 32
        if (os >= Build.VERSION_CODES.M && os <= Build.VERSION_CODES.S_V2
                && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1
            );
            return;
        }
        // Devices with Android API Level 33 or higher
        if (os >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // Key, parent id, path, size, account and provider are each URI-encoded as single query
        // values.
        String url = getString(R.string.filemanager_url) + "?action=download&fileId=" + Uri.encode(file.key) + "&parentId=" + Uri.encode(file.parentId) + "&path=" + Uri.encode(file.path) + "&size=" + Uri.encode(file.size) + "&accountName=" + Uri.encode(file.accountName) + "&view=" + Uri.encode(file.provider);
        enqueueDownload(url, file.name, action);
    }

    /**
     * Hands the URL to DownloadManager with the session cookie, saving into the public Downloads
     * folder; for actions 1 and 2 it also shows progress and registers the matching completion
     * receiver.
     */
    public final void enqueueDownload(String url, String fileName, int action) {
        // Enqueue download in Android Download Manager
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // The notification title keeps the given name; only the destination uses the trimmed name.
        request.setTitle(fileName);
        fileName = localFileName(fileName);
        request.allowScanningByMediaScanner();
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setVisibleInDownloadsUi(true);
        // The MIME type is guessed from the trimmed name's extension; getMimeTypeFromExtension
        // returns null for unknown extensions.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(fileName));
        request.setMimeType(mimeType);
        // Assumes loginUser installed a CookieManager as the default handler and that its store
        // holds at least one cookie; only the first cookie is sent.
        CookieManager cookieManager = (CookieManager) CookieHandler.getDefault();
        List<HttpCookie> cookies = cookieManager.getCookieStore().getCookies();
        request.addRequestHeader("Cookie", cookies.get(0).toString());
        // Set before enqueueing so the completion receivers find the saved file under this name.
        downloadFileName = fileName;
        downloadManager.enqueue(request);
        // 1 opens the file once downloaded, 2 shares it
        if (action == 1) {
            showProgress();
            registerReceiver(onCompleteViewDownload, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        } else if (action == 2) {
            showProgress();
            registerReceiver(onCompleteShareDownload, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
    }

    // Keeps only the last path segment so the file lands directly in the Downloads folder
    private static String localFileName(String fileName) {
        // Examples: docs/report.pdf gives report.pdf, .. gives _, and an empty name gives _.
        if (fileName == null) {
            return null;
        }
        String name = new File(fileName).getName();
        if (name.isEmpty() || name.equals(".") || name.equals("..")) {
            name = "_";
        }
        return name;
    }

    /**
     * bringToFront keeps the overlay above views added after it in the same parent.
     */
    public void showProgress() {
        if (progressHolder != null) {
            progressHolder.bringToFront();
            progressHolder.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgress() {
        if (progressHolder != null) {
            progressHolder.setVisibility(View.GONE);
        }
    }

    /**
     * Tap handler for list and grid rows. A folder not already on the trail is opened and pushed
     * onto breadcrumbs; any other tap downloads the item with action 1, so it opens once saved.
     */
    public class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        @SuppressLint("NotifyDataSetChanged")
        public void onItemClick(AdapterView<?> adapter, View entryView,
                                int position, long id) {
            try {
                selectedItem = files.get(position);
                // see if the currently selected item is a folder and it is not already in the current path
                if (selectedItem.type.equals("dir")) {
                    // contains relies on FileEntry equality; a folder already on the trail falls
                    // through to the download below.
                    if (!breadcrumbs.contains(selectedItem)) {
                        // navigate into selectedFolder
                        accountName = selectedItem.accountName;
                        // The entry's account becomes the current account, so later requests made
                        // from this folder use it.
                        if (provider.equalsIgnoreCase("internal"))
                            loadLocalFiles(selectedItem.path, "internal");
                        else if (provider.equalsIgnoreCase("external"))
                            loadLocalFiles(selectedItem.path, "external");
                        else
                            loadFolder(selectedItem);
                        // Pushed after the load call, which receives the entry directly; the
                        // breadcrumb list is then scrolled to the new last entry.
                        breadcrumbs.add(selectedItem);
                        breadcrumbAdapter.mObservable.notifyChanged();
                        breadcrumbRecycler.scrollToPosition(breadcrumbs.size() - 1);
                        return;
                    }
                }
                // download the currently selected file
                downloadFile(selectedItem, 1);
            } catch (Throwable e) {
                Toast.makeText(activity, getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                reportCrash(sw.toString());
            }
        }
    }

    /**
     * Keeps selectedFiles, selectedPositions and isSelectionMode in step with the check state of
     * the list or grid, and refreshes the action-mode menu after each change.
     */
    public class MultiChoiceListener implements AbsListView.MultiChoiceModeListener {
        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
            try {
                FileEntry file = files.get(position);
                if (checked) {
                    isSelectionMode = true;
                    fileListAdapter.notifyDataSetChanged();
                    // Added in check order and keyed by position; a position unchecked later is
                    // removed from both.
                    selectedFiles.add(file);
                    selectedPositions.put(position, file);
                } else {
                    selectedFiles.remove(file);
                    selectedPositions.remove(position);
                    // Unchecking the last item ends the action mode.
                    if (selectedPositions.size() == 0) {
                        mode.finish();
                        actionMode = null;
                    }
                }
                // With exactly one checked item, selectedItem follows it so single-item actions
                // act on it.
                if (selectedPositions.size() == 1)
                    selectedItem = selectedFiles.get(0);
                Menu menu = mode.getMenu();
                populateContextMenu(menu);
                // The title shows the count, for example 3 selected.
                mode.setTitle(selectedPositions.size() + " selected");
            } catch (Throwable e) {
                Toast.makeText(activity, getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                reportCrash(sw.toString());
            }
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Stored so clearSelection can finish the mode later.
            actionMode = mode;
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Ending the mode in any way, such as with its close button, clears the selection;
            // clearSelection returns early when it started the finish itself.
            clearSelection();
            if (fileListAdapter != null) {
                fileListAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed here;
            // onItemCheckedStateChanged refills it instead.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            handleMenuItem(item);
            // The item is handled either way; false reports it as unhandled to the framework.
            return false;
        }
    }

    /**
     * Inflates the item context menu into the given menu and hides every item. It then shows each
     * operation allowed for the selection as an overflow item, and in selection mode also shows
     * select all and deselect all.
     */
    public void populateContextMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.item_context_menu, menu);
            // Hide every item, then show only the operations allowed for the selection
            for (int i = 0; i < menu.size(); i++) {
                menu.getItem(i).setVisible(false);
            }
            String[] menuOperations;
            if (this.isSelectionMode) {
                menuOperations = getMultiSelectOperations(selectedFiles);
            } else {
                menuOperations = getMenuOperations(selectedItem);
            }
            for (String operation : menuOperations) {
                // Operation names must equal menu item id names; a name with no matching item
                // gives a null MenuItem, and the failure is caught and reported.
                int menuItemID = getResources().getIdentifier(operation, "id", getPackageName());
                MenuItem menuItem = menu.findItem(menuItemID);
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                menuItem.setVisible(true);
            }
            if (this.isSelectionMode) {
                menu.findItem(R.id.selectAll).setVisible(true);
                menu.findItem(R.id.deselectAll).setVisible(true);
            }
        } catch (Throwable e) {
            Toast.makeText(activity, getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            reportCrash(sw.toString());
        }
    }

    /**
     * Rebuilds files from a device folder listing and then sets fresh list and grid adapters and
     * the empty-folder message. Each entry gets a formatted modification time, a formatted size,
     * owner Me, empty ids, and the provider as both account and provider.
     */
    @SuppressLint("SimpleDateFormat")
    public final void loadLocalFiles(String path, String provider) {
        try {
            // Cleared before listing; if the listing fails, the catch reports it and files stays
            // empty.
            files.clear();
            File directory = new File(path);
            File[] children = directory.listFiles();
            for (File file : children) {
                FileEntry entry = new FileEntry();
                entry.key = "";
                entry.name = file.getName();
                if (file.getAbsolutePath().isEmpty()) {
                    entry.date = "";
                } else {
                    long lastModified = new File(file.getAbsolutePath()).lastModified();
                    // Formatted as year-month-day with 24-hour time, using a new formatter for
                    // each file.
                    entry.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(lastModified));
                }
                if (FileUtils.formatSize(file.length()).isEmpty()) {
                    entry.size = "";
                } else {
                    entry.size = FileUtils.formatSize(file.length());
                }
                entry.parentId = "";
                entry.owner = "Me";
                entry.virtualParentId = "";
                // An item that is neither a file nor a folder keeps FileEntry's default type.
                if (file.isFile()) {
                    entry.type = "file";
                }
                if (file.isDirectory()) {
                    entry.type = "dir";
                }
                entry.path = file.getAbsolutePath();
                entry.description = "";
                entry.sharedDriveName = "";
                entry.accountName = provider;
                entry.provider = provider;
                files.add(entry);
            }
            // New adapters are created on every call, so the sort methods' null checks pass after
            // the first local load.
            fileListAdapter = new FileListAdapter(this.activity, this.files, this.columnCode);
            ((ListView) findViewById(R.id.fileList)).setAdapter(fileListAdapter);
            this.fileListAdapter.notifyDataSetChanged();
            GridView gridView = findViewById(R.id.filemanagerIconsView);
            fileGridAdapter = new FileGridAdapter(this, this.files);
            gridView.setAdapter(fileGridAdapter);
            if (files.size() != 0) {
                findViewById(R.id.emptyFolderMessage).setVisibility(View.GONE);
            } else {
                findViewById(R.id.emptyFolderMessage).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Toast.makeText(activity, getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            reportCrash(sw.toString());
        }
    }

    /**
     * Non-cancelable notice with one OK button; links in the message become clickable after show,
     * when the message view exists.
     */
    public final void showUpgradeDialog() {
        AlertDialog.Builder showUpgradeAlert = new AlertDialog.Builder(this.activity, R.style.CustomAlertDialogLight);
        showUpgradeAlert.setTitle(R.string.upgrade_app);
        showUpgradeAlert.setMessage(R.string.feature_in_mivinex_pro);
        showUpgradeAlert.P.mCancelable = false;
        showUpgradeAlert.setPositiveButton(R.string.ok, NoopDialogClickListener.INSTANCE);
        AlertDialog upgradeDialog = showUpgradeAlert.create();
        upgradeDialog.show();
        ((TextView) upgradeDialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
        ((TextView) upgradeDialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * Posts the device type, app version and error text to the crash report URL on requestQueue,
     * which is why onCreate creates that queue before anything else. A failed version lookup
     * leaves the version empty.
     */
    public void reportCrash(String errorMessage) {
        String crashReportURL = getString(R.string.crash_report_url);
        String version = "";
        try {
            version = activity.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // ignore this exception and do nothing
        }
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("deviceType", "android");
            jsonObj.put("appVersion", version);
            jsonObj.put("stackTrace", errorMessage);
        } catch (JSONException e) {
            // A JSON failure switches to the login layout, and the partial report is still sent.
            showLoginScreen();
        }
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, crashReportURL, jsonObj, CrashReportListener.instance, NoOpErrorListener.instance);
        req.setRetryPolicy(new DefaultRetryPolicy(
                60000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(req);
    }

    /**
     * Joins the names of all breadcrumbs after the root with slashes: Home, Docs, Work gives
     * /Docs/Work, and the root alone gives an empty string.
     */
    public String buildSelectedPath() {
        StringBuilder pathBuilder = new StringBuilder();
        for (int i = 1; i < breadcrumbs.size(); i++) {
            pathBuilder.append("/").append(breadcrumbs.get(i).name);
        }
        return pathBuilder.toString();
    }

    /**
     * Loads the file list of the given folder from the file manager service; device storage is
     * listed from the device.
     */
    public void loadFolder(FileEntry virtualFolder) {
        // Device storage providers are listed on the device and never reach the service.
        if ("internal".equalsIgnoreCase(virtualFolder.provider) || "external".equalsIgnoreCase(virtualFolder.provider)) {
            loadLocalFiles(virtualFolder.path, virtualFolder.provider);
            return;
        }
        // The list request sends the folder's path, its key as fileId, its virtual parent id, its
        // account, its provider as view, and the username field.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("action", "list");
            jsonObj.put("username", username);
            jsonObj.put("path", virtualFolder.path);
            jsonObj.put("fileId", virtualFolder.key);
            jsonObj.put("virtualParentId", virtualFolder.virtualParentId);
            jsonObj.put("accountName", virtualFolder.accountName);
            jsonObj.put("view", virtualFolder.provider);
        } catch (JSONException e) {
            Log.v("FileManager", "Error: " + e.getMessage());
        }
        // The error listener below hides the progress overlay; on success, LoadFolderListener
        // receives the reply.
        showProgress();
        String url = getString(R.string.filemanager_url);
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, jsonObj, new LoadFolderListener(this), new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Inside this anonymous listener, this is the listener itself, so only
                        // requests tagged with it are cancelled.
                        requestQueue.cancelAll(this);
                        hideProgress();
                    }
                }
        );
        // Zero timeout and zero retries, so the list request is sent only once.
        req.setRetryPolicy(new DefaultRetryPolicy(
                0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(req);
    }
}
