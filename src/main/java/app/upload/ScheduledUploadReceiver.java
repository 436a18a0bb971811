/*
 * Handles a scheduled broadcast by reading its upload settings, decoding the JSON file list,
 * starting an FTP connection thread and posting a repeating upload runnable after the configured
 * number of hours. Uploads run over FTPS: connect logs in, storeFile builds a per-run remote
 * directory plus the destination subfolders and writes the file there, and sendFtpUploadRequest
 * then tells the file-manager server where to collect it. The fields set in onReceive (context,
 * request queue, destination values, username) are shared state that every later method reads, so
 * onReceive must run before any of them. Failures anywhere are turned into stack-trace text and
 * posted through reportCrash.
 */
package app.upload;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.mivinex.merlin.R;

import app.dashboard.listeners.NoopErrorListener;
import app.dashboard.listeners.NoopResponseListener;
import app.filemanager.ui.FileEntry;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Type;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.TreeSet;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;
import org.apache.commons.net.util.TrustManagerUtils;
import org.apache.http.cookie.CookieIdentityComparator;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduledUploadReceiver extends BroadcastReceiver {
    private Context context;
    private String fileList;
    ArrayList<FileEntry>fileItems;
    /**
     * Hours between scheduled runs, taken from the "frequency" extra.
     */
    private int frequencyHours;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs this receiver, so
     * the delayed runnable runs on that thread.
     */
    Handler handler = new Handler();
    private Runnable uploadRunnable;
    String destinationId;
    String destinationPath;
    String destinationAccount;
    String destinationProvider;
    /**
     * Written by connect and read by UploadTask.doInBackground to decide whether to upload or show
     * the connection error toast.
     */
    private boolean loggedIn;
    /**
     * Becomes the prefix of the remote per-run directory name in storeFile.
     */
    private String username;
    private static final int defaultCount = 0;
    private RequestQueue requestQueue;
    /**
     * Holds the reply to the most recent changeWorkingDirectory, used to decide whether a
     * directory must be created.
     */
    private int lastReplyCode;
    File[] cachedFiles;


    @Override
    public void onReceive(Context context, Intent intent) {
        // context and requestQueue are set before anything else because reportCrash, called from
        // the catch below, needs both.
        this.context = context;
        requestQueue = Volley.newRequestQueue(context);
        Bundle extras = intent.getExtras();
        if(extras != null){
            fileList = extras.getString("filelist");
            frequencyHours = extras.getInt("frequency");
            destinationId = extras.getString("destId");
            destinationPath = extras.getString("destPath");
            destinationAccount = extras.getString("destAccount");
            destinationProvider = extras.getString("destProvider");
            username = extras.getString("username");
            // Read from the shared FileListHolder instance, so it holds whatever array another
            // component last stored there.
            cachedFiles = FileListHolder.getInstance().files;
        }

        Gson gson = new Gson();
        Type listOfFileItems = new TypeToken<List<FileEntry>>(){}.getType();
        // When there are no extras, fileList stays null and Gson returns null, leaving fileItems
        // null.
        fileItems = gson.fromJson(fileList, listOfFileItems);
        try{
            // For example 24 hours gives 24*3,600,000 = 86,400,000 ms; int arithmetic keeps the
            // result in range only up to 596 hours.
            int frequencyMilliseconds = frequencyHours*60*60*1000;
            new Thread(new FtpConnectRunnable(this, context)).start();
            uploadRunnable = new ScheduledUploadRunnable(this, frequencyMilliseconds, context);

            handler.postDelayed(uploadRunnable, frequencyMilliseconds);
        }catch(Exception e){
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            reportCrash(errors.toString());
        }
    }
    /**
     * Uploads the given content URIs over one FTPS connection on a background thread, skipping any
     * URI whose stream cannot be opened.
     */
    class UploadTask extends AsyncTask<String, Integer, String> {

        private Context context;
        private boolean running;
        private final Queue<String> pendingNames = new LinkedList<>();
        private final ArrayList<Uri> uris;


        UploadTask(Context context, ArrayList<Uri> uris, String destId, String destPath, String destAccount, String destProvider) {
            this.context = context;
            this.uris = uris;
            running = true;
            int timeout = Integer.parseInt(context.getString(R.string.FILE_MANAGER_UPLOAD_TIMEOUT));
            int partSize = Integer.parseInt(context.getString(R.string.UPLOAD_CHUNK_SIZE));
            int MAX_FILES = Integer.parseInt(context.getString(R.string.MAX_FILES_PER_REQUEST));
        }

        @Override
        protected String doInBackground(String... params) {
            int nFiles = uris.size();

            String[] fileNames = new String[nFiles];
            BufferedInputStream[] inputStreams = new BufferedInputStream[nFiles];
            int maxTriesPerChunk = defaultCount;

            String serverUrl = context.getString(R.string.filemanager_url);

            // false selects explicit FTPS, where the TLS upgrade happens on the normal control
            // connection.
            FTPSClient ftps = new FTPSClient(false);
            // connect sets loggedIn, which decides the branch below.
            connect(ftps);

            if(loggedIn){
                for (int i = 0; i < nFiles; i++) {
                    try (Cursor returnCursor = context.getContentResolver().query(uris.get(i), null, null, null, null)) {
                        returnCursor.moveToFirst();
                        returnCursor.getLong(returnCursor.getColumnIndex(OpenableColumns.SIZE));
                        // The display name from the content provider becomes the remote file name.
                        fileNames[i] = returnCursor.getString(returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                        returnCursor.close();
                        inputStreams[i] = new BufferedInputStream(context.getContentResolver().openInputStream(uris.get(i)));

                    } catch (FileNotFoundException e) {
                        Log.v("UploadAsyncTask", e.getMessage());
                        // A URI that cannot be opened is skipped and the loop moves on to the next
                        // one.
                        continue;
                    }
                    // storeFile closes the stream when it finishes, so each stream is opened and
                    // closed within one iteration.
                    storeFile(ftps, fileNames[i], inputStreams[i]);
                }

            } else{
                // toasts can only be shown from the main thread
                new Handler(Looper.getMainLooper()).post(() ->
                        Toast.makeText(context, context.getString(R.string.server_connection_error), Toast.LENGTH_SHORT).show());
            }
            try {
                // Disconnect errors are ignored because all transfers are already over at this
                // point.
                ftps.disconnect();
            } catch (IOException e) {
            }
            running = false;

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // doInBackground sets running to false on every normal return, so after a completed
            // run this branch is skipped.
            if(running) {
                final String myPath = pendingNames.remove();

            }
        }

    }

    /**
     * Opens and authenticates the FTPS control connection, leaving loggedIn false on any failure;
     * exceptions are reported rather than thrown.
     */
    private void connect(FTPSClient ftps){
        loggedIn = false;
        try {
            String server = context.getString(R.string.ftp_server_url);
            int port = Integer.parseInt(context.getString(R.string.ftp_server_port_number));

            // Cast fails, and the exception is reported, if the default cookie handler is unset or
            // is not a CookieManager.
            List<HttpCookie> initialCookies = ((CookieManager) CookieHandler.getDefault()).getCookieStore().getCookies();
            TreeSet tree = new TreeSet(new CookieIdentityComparator());
            ReadWriteLock lock = new ReentrantReadWriteLock();
            for (HttpCookie cookie : initialCookies) {
                BasicClientCookie clientCookie = new BasicClientCookie(cookie.getName(), cookie.getValue());
                clientCookie.setDomain(cookie.getDomain());
                clientCookie.setPath(cookie.getPath());

                lock.writeLock().lock();
                try {
                    // Removing then adding under CookieIdentityComparator lets a later cookie with
                    // the same name, domain and path replace an earlier one.
                    tree.remove(clientCookie);
                    clientCookie.isExpired(new Date());
                    tree.add(clientCookie);
                } finally {
                    lock.writeLock().unlock();
                }
            }
            ftps.setTrustManager(TrustManagerUtils.getDefaultTrustManager(null));
            // Endpoint checking makes the TLS handshake also verify that the server certificate
            // matches the host name.
            ftps.setEndpointCheckingEnabled(true);
            ftps.connect(server, port);
            int reply = ftps.getReplyCode();

            // Only a 2xx reply to the connection leads to a login attempt; otherwise loggedIn
            // stays false.
            if (FTPReply.isPositiveCompletion(reply)) {
                SharedPreferences sharedPref = context.getSharedPreferences(context.getString(R.string.login_pref_name), Context.MODE_PRIVATE);
                SharedPreferences ftpSharedPref = context.getSharedPreferences(context.getString(R.string.ftp_pref_name), Context.MODE_PRIVATE);
                // Credentials saved at login take precedence; the FTP preferences are used only
                // when the login preference has no value.
                String user = sharedPref.getString("username", ftpSharedPref.getString("ftpUsername", null));
                String pass = sharedPref.getString("password", ftpSharedPref.getString("ftpPassword", null));
                loggedIn = ftps.login(user, pass);
                // PBSZ 0 followed by PROT P asks for an encrypted data channel; PROT has to come
                // after PBSZ.
                ftps.execPBSZ(0);
                ftps.execPROT("P");
            }

        } catch (Exception e) {
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            reportCrash(errors.toString());
        }
    }

    /**
     * Stores one stream in a fresh remote directory, descending into the destination subfolders
     * first, and on success asks the server to fetch it; the stream is always closed by
     * try-with-resources.
     */
    private void storeFile(FTPSClient ftps, String fileName, BufferedInputStream inputStream){
        try (inputStream) {
            ftps.sendNoOp();
            // A buffer size of 0 leaves the library to choose its own buffer size.
            ftps.setBufferSize(0);
            // Passive mode makes the client open the data connection, which works from behind NAT.
            ftps.enterLocalPassiveMode();
            // Binary type sends bytes unchanged instead of translating line endings.
            ftps.setFileType(FTP.BINARY_FILE_TYPE);
            ftps.setFileTransferMode(FTP.STREAM_TRANSFER_MODE);
            long date = System.currentTimeMillis();
            // For username "u1" and time 1234567890 this gives "/u1_1234567890", a new directory
            // for each stored file.
            String remoteFilePath = "/"+username+"_"+date;

            // make directory in server if not exists
            ftps.changeWorkingDirectory(remoteFilePath);
            lastReplyCode = ftps.getReplyCode();
            // 550 means the directory is missing, so it is created and then entered by the next
            // call.
            if (lastReplyCode == FTPReply.FILE_UNAVAILABLE) {
                ftps.makeDirectory(remoteFilePath);
            }
            // change working directory to be able to access the newly created folder
            ftps.changeWorkingDirectory(remoteFilePath);
            // A null destination yields no subfolders, so the file lands directly in the per-run
            // directory.
            String[] subFolders = destinationPath == null ? new String[0] : destinationPath.split("/");

            if(subFolders.length > 0) {
                for (int i = 0; i < subFolders.length; i++) {
                    // Splitting "/a/b" gives "", "a" and "b"; empty parts from leading or doubled
                    // slashes are skipped.
                    if (subFolders[i].length() > 0) {
                        // make directory in server if not exists
                        ftps.changeWorkingDirectory(subFolders[i]);
                        lastReplyCode = ftps.getReplyCode();
                        if (lastReplyCode == FTPReply.FILE_UNAVAILABLE) {
                            ftps.makeDirectory(subFolders[i]);
                            ftps.changeWorkingDirectory(subFolders[i]);
                        }
                    }
                }

            }

            boolean finished  = ftps.storeFile(fileName, inputStream);
            if(finished){
                // The request is sent only when the server confirmed the transfer, and carries the
                // per-run directory so the server can locate the file.
                sendFtpUploadRequest(remoteFilePath);
            }
        }catch(IOException e){
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            reportCrash(errors.toString());
        }
    }

    /**
     * Posts an ftpUpload action telling the file-manager server where the uploaded file sits and
     * which account, provider and folder it should go to.
     */
    private void sendFtpUploadRequest(String tempPath){
        JSONObject params = new JSONObject();
        try {
            String downloadPath;
            // A null or root destination leaves just the per-run directory under /tmp/; any other
            // destination is appended after it.
            if (destinationPath != null && !destinationPath.equals("/")) {
                downloadPath = "/tmp/" + tempPath + "/" + destinationPath;
            } else {
                downloadPath = "/tmp/" + tempPath;
            }
            params.put("action", "ftpUpload");
            params.put("parentId", destinationId);
            params.put("newPath", destinationPath);
            params.put("path", destinationPath);
            params.put("destinationAccount", destinationAccount);
            params.put("destinationProvider", destinationProvider);
            params.put("destinationFolderId", destinationId);
            params.put("downloadFolderPath", downloadPath);
        } catch (JSONException exception) {
            StringWriter errors = new StringWriter();
            exception.printStackTrace(new PrintWriter(errors));
            reportCrash(errors.toString());
        }
        String serverUrl = context.getString(R.string.filemanager_url);

        // The policy is built with a 0 ms initial timeout and 0 retries, so a failed request is
        // attempted only once.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(
                0,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        );
        // The success and error listeners receive this receiver so they can reach its state.
        final JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, serverUrl, params, new ScheduledUploadSuccessListener(this), new ScheduledUploadErrorListener(this));
        jsObjRequest.setRetryPolicy(retryPolicy);
        requestQueue.add(jsObjRequest);

    }

    /**
     * Queues a system download of one server file into Downloads/subFolderName, refusing any name
     * that would resolve outside the Downloads folder.
     */
    public void downloadFile(FileEntry fileItem, Context applicationContext, String subFolderName) {
        String serverUrl = applicationContext.getString(R.string.filemanager_url);

        // Every query value is passed through Uri.encode so characters like & or spaces in names
        // and paths cannot break the query string.
        String downloadUrl = serverUrl + "?action=download&fileId=" + Uri.encode(fileItem.key) +
                "&parentId=" + Uri.encode(fileItem.parentId) + "&path=" + Uri.encode(fileItem.path) + "&size=" +
                Uri.encode(fileItem.size) + "&accountName=" + Uri.encode(fileItem.accountName) + "&view="+Uri.encode(fileItem.provider);
        String fileName = fileItem.name;
        File downloadsDir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
        File targetFile = new File(downloadsDir, subFolderName + "/" + fileName);
        // For example a name of "../../x" resolves above Downloads, so the method logs and returns
        // without queuing anything.
        if (!isWithinDirectory(downloadsDir, targetFile)) {
            Log.v("ScheduledUploadReceiver", "Download destination outside of downloads folder: " + fileName);
            return;
        }
        DownloadManager downloadManager = (DownloadManager) applicationContext.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        request.setTitle(fileName); //Title for notification.
        request.allowScanningByMediaScanner();
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                subFolderName + "/" + fileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setVisibleInDownloadsUi(true);
        String extension = MimeTypeMap.getFileExtensionFromUrl(fileName);
        // An unknown extension yields a null MIME type, which is passed on as is.
        request.setMimeType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
        List<HttpCookie> initialCookies = ((CookieManager) CookieHandler.getDefault()).getCookieStore().getCookies();
        if (!initialCookies.isEmpty()) {
            // Only the first cookie in the store is sent with the download.
            request.addRequestHeader("Cookie", initialCookies.get(0).toString());
        }
        downloadManager.enqueue(request);
    }

    /**
     * Creates Downloads/subFolderName under the "sdcard" path when it does not exist, but only if
     * that path stays inside the Downloads folder.
     */
    public void createDownloadDir(String subFolderName) {

        String root = "sdcard";
        File myDir = new File(root + File.separator + Environment.DIRECTORY_DOWNLOADS + "/" + subFolderName);
        if (!isWithinDirectory(new File(root + File.separator + Environment.DIRECTORY_DOWNLOADS), myDir)) {
            return;
        }
        if (!myDir.exists() && !myDir.isDirectory()) {
            myDir.mkdirs();
        }

    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing; adding the separator stops
     * "/x/Download2" from matching base "/x/Download".
     */
    private static boolean isWithinDirectory(File baseDir, File target) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside the base directory.
            return false;
        }
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the device's default time zone, returning epoch
     * milliseconds, or 0 after reporting when the text does not match.
     */
    public long parseTimestamp(String timeStamp){
        long time = 0;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try{
            Date date = format.parse(timeStamp);
            time = date.getTime();
        }catch(ParseException exception){
            StringWriter errors = new StringWriter();
            exception.printStackTrace(new PrintWriter(errors));
            reportCrash(errors.toString());
        }
        return time;
    }
    /**
     * Case-insensitive match against the decoded file list, so "Report.PDF" matches an entry named
     * "report.pdf"; the loop checks every entry rather than stopping at the first hit.
     */
    boolean containsFileName(String name) {
        boolean result = false;
        for (FileEntry item : fileItems) {
            if (name.equalsIgnoreCase(item.name)) {
                result = true;
            }
        }
        return result;
    }
    /**
     * Posts the stack trace with the device type and app version to the crash-report URL, ignoring
     * both the response and any error.
     */
    public void reportCrash(String stacktrace){
        String serverUrl = context.getString(R.string.crash_report_url);
        int MY_SOCKET_TIMEOUT_MS = 60000;
        String appVersion = "";
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // If the package lookup fails the version stays an empty string and the report is
            // still sent.
            appVersion = pinfo.versionName;
        }catch(PackageManager.NameNotFoundException exception){}

        JSONObject params = new JSONObject();
        try {
            params.put("deviceType", "android");
            params.put("appVersion", appVersion);
            params.put("stackTrace", stacktrace);
        } catch (JSONException exception) {
        }
        // A 60-second timeout with one retry gives the report a second attempt.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        );
        final JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, serverUrl, params, NoopResponseListener.INSTANCE, NoopErrorListener.INSTANCE);
        jsObjRequest.setRetryPolicy(retryPolicy);
        requestQueue.add(jsObjRequest);
    }
}
