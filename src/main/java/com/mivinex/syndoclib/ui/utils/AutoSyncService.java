/*
 * Background service that uploads files to an FTPS server, asks the file-manager service to import
 * them, and repeats on a timer. onStartCommand copies the destination settings and a JSON file
 * list from the intent extras. It then starts an UploadRunnable on a new thread and posts a
 * SyncRunnable after frequency hours; both runnables receive this service and its public fields.
 * UploadTask logs into the server and hands each content URI to uploadToFtp, which builds the
 * target folders and then calls sendFtpUploadRequest. Errors become stack-trace strings posted by
 * reportCrash, which needs requestQueue, set first in onStartCommand. When the task is removed,
 * the settings are broadcast to ScheduledUploadReceiver.
 */
package com.mivinex.syndoclib.ui.utils;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import com.mivinex.merlin.R;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import app.filemanager.ui.FileEntry;
import app.dashboard.listeners.NoopErrorListener;
import app.dashboard.listeners.NoopResponseListener;
import app.upload.FileListHolder;
import app.shared.lib.ui.upload.FtpUploadErrorListener;
import app.shared.lib.ui.upload.FtpUploadListener;
import app.upload.ScheduledUploadReceiver;
import app.shared.lib.ui.upload.SyncRunnable;
import app.shared.lib.ui.upload.UploadRunnable;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Type;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;
import org.apache.commons.net.util.TrustManagerUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AutoSyncService extends Service {
    /**
     * Parsed from the filelist extra. containsFile matches names against it, and onTaskRemoved
     * serialises it back to JSON.
     */
    public ArrayList<FileEntry> fileList;
    /**
     * Taken from the FileListHolder singleton when extras arrive, and written back to it in
     * onTaskRemoved.
     */
    public File[] cacheFiles;
    /**
     * frequency is the repeat interval in hours; lastReplyCode holds the FTP reply to the latest
     * directory change in uploadToFtp.
     */
    public int frequency, lastReplyCode;
    /**
     * Created with the service on the main thread, so posted runnables run on the main looper.
     */
    public Handler handler = new Handler();
    public Runnable syncRunnable;
    /**
     * Destination settings from the intent extras. destinationPath sets both the FTP subfolders
     * and the paths sent in the server request.
     */
    public String destinationId, destinationPath, fileListJson, destinationAccount, destinationProvider, username;
    public RequestQueue requestQueue;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Starting index for UploadTask's loop over the URIs.
     */
    public static final int DEFAULT_INDEX =0;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        try{
            // Built before anything else, so reportCrash has a queue even when a later step fails.
            requestQueue = Volley.newRequestQueue(this);

            Bundle extras = intent.getExtras();
            if (extras != null) {
                fileListJson = extras.getString("filelist");
                frequency = extras.getInt("frequency");
                destinationId = extras.getString("destId");
                destinationPath = extras.getString("destPath");
                destinationAccount = extras.getString("destAccount");
                destinationProvider = extras.getString("destProvider");
                username = extras.getString("username");
                cacheFiles = FileListHolder.getInstance().files;
            }

            Gson gson = new Gson();
            // b holds the type captured by the token
            Type type = new TypeToken<List<FileEntry>>() {}.getType();
            // When the extras or the filelist entry are missing, fileListJson is null; Gson then
            // returns null, and fileList stays null.
            fileList = gson.fromJson(fileListJson, type);

            try {
                // Hours to milliseconds: frequency 2 gives 1000 × 60 × 60 × 2 = 7,200,000 ms. The
                // product is an int, so it fits only up to frequency 596. A missing frequency
                // extra reads as 0, and the SyncRunnable is then posted with no delay.
                int scheduleTime = 1000 * 60 * 60 * frequency;
                // One upload runs at once on its own thread. The first SyncRunnable runs one
                // interval later and is given that interval.
                new Thread(new UploadRunnable(this)).start();

                syncRunnable = new SyncRunnable(this, scheduleTime);
                handler.postDelayed(syncRunnable, scheduleTime);
            } catch (Exception ex) {
                StringWriter errors = new StringWriter();
                ex.printStackTrace(new PrintWriter(errors));
                reportCrash(errors.toString());
            }


        }catch (Exception ex){
            StringWriter errors = new StringWriter();
            ex.printStackTrace(new PrintWriter(errors));
            reportCrash(errors.toString());
        }


        // If the process is killed, the system restarts the service and redelivers this intent, so
        // the extras are read again.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        // Stopped ("no"): the sync repeat stops with the service.
        handler.removeCallbacks(syncRunnable);
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Gson gson = new Gson();
        // The extras use the same keys that onStartCommand reads. cacheFiles goes back into
        // FileListHolder rather than into the intent.
        String jsonFileList = gson.toJson(fileList);
        FileListHolder.getInstance().files = cacheFiles;
        Intent broadcastIntent = new Intent(this, ScheduledUploadReceiver.class);
        broadcastIntent.putExtra("filelist", jsonFileList);
        broadcastIntent.putExtra("frequency", frequency);
        broadcastIntent.putExtra("destId", destinationId);
        broadcastIntent.putExtra("destPath", destinationPath);
        broadcastIntent.putExtra("destAccount", destinationAccount);
        broadcastIntent.putExtra("destProvider", destinationProvider);
        broadcastIntent.putExtra("username", username);
        sendBroadcast(broadcastIntent);
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Resolves Downloads/<path> under the app's external files directory and creates it, with any
     * parents, if absent.
     */
    public final void createDownloadDirectory(String path) {
        Context context = getApplicationContext();
        ContextWrapper contextWrapper = new ContextWrapper(context);
        String myInternalFolder = Environment.DIRECTORY_DOWNLOADS + "/" + path;
        File file = contextWrapper.getExternalFilesDir(myInternalFolder);
        if (!file.exists() && !file.isDirectory()) {
            file.mkdirs();
        }
    }

    public long parseDateToMillis(String inputDate) {
        // Parsed in the device's default time zone. Text that does not match the pattern is
        // reported through reportCrash and yields 0.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long millis = 0;
        try {
            Date date = formatter.parse(inputDate);
            millis = date.getTime();
        } catch (ParseException ex) {
            StringWriter errors = new StringWriter();
            ex.printStackTrace(new PrintWriter(errors));
            reportCrash(errors.toString());
        }
        return millis;
    }

    /**
     * Queues the download with the system DownloadManager, which carries out the transfer itself.
     */
    public void enqueueDownload(FileEntry f, String ftpFolderName) {
        Context context = getApplicationContext();
        // Every query value is URI-encoded, so values containing spaces or "&" keep the query
        // intact.
        String downloadUrl = context.getString(R.string.filemanager_url) + "?action=download&fileId=" + Uri.encode(f.key) + "&parentId=" + Uri.encode(f.parentId) +
                "&path=" + Uri.encode(f.path) + "&size=" + Uri.encode(f.size) + "&accountName=" + Uri.encode(f.accountName) + "&view=" + Uri.encode(f.provider);
        String fileName = f.name;
        ContextWrapper contextWrapper = new ContextWrapper(context);
        String myInternalFolder = Environment.DIRECTORY_DOWNLOADS + "/" + ftpFolderName;
        contextWrapper.getExternalFilesDir(myInternalFolder);
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        Uri downloadUri = Uri.parse(downloadUrl);
        DownloadManager.Request request = new DownloadManager.Request(downloadUri);
        request.setTitle(fileName).allowScanningByMediaScanner();
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, File.separator + ftpFolderName + File.separator + fileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setVisibleInDownloadsUi(true);
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        // The MIME type comes from the file name's extension; for example, "scan.pdf" gives
        // "application/pdf", and an unknown extension gives null.
        String extension = MimeTypeMap.getFileExtensionFromUrl(fileName);
        String fileType = mime.getMimeTypeFromExtension(extension);
        request.setMimeType(fileType);
        // Depends on MainActivity having installed a CookieManager as the default handler, which
        // holds the cookies from the login.
        CookieManager cookieManager = (CookieManager) CookieHandler.getDefault();
        CookieStore cookieStore = cookieManager.getCookieStore();
        List<HttpCookie> cookies = cookieStore.getCookies();
        // Only the first stored cookie is sent. An empty store sends none.
        if (!cookies.isEmpty()) {
            request.addRequestHeader("Cookie", cookies.get(0).toString());
        }
        downloadManager.enqueue(request);
    }

    public void uploadToFtp(long fileSize, String fileName, BufferedInputStream inputStream, FTPSClient ftpClient) {
        // The caller's stream is closed when this method ends, whether or not the store succeeds.
        try (inputStream) {
            ftpClient.sendNoOp();
            ftpClient.setBufferSize(0);
            // In passive mode the client opens the data connection, and binary type sends the
            // bytes unaltered.
            ftpClient.enterLocalPassiveMode();
            ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
            ftpClient.setFileTransferMode(FTP.STREAM_TRANSFER_MODE);
            long now = System.currentTimeMillis();
            // now is read on each call, so each file normally gets its own top folder, for example
            // "/user1_12345" for user user1 at 12345 ms.
            String ftpDirectoryPrefix = "/" + username + "_" + now;
            ftpClient.changeWorkingDirectory(ftpDirectoryPrefix);
            lastReplyCode = ftpClient.getReplyCode();
            // Reply 550 to the directory change means the folder is missing, so it is created; the
            // next line then enters it.
            if (lastReplyCode == FTPReply.FILE_UNAVAILABLE) {
                ftpClient.makeDirectory(ftpDirectoryPrefix);
            }
            ftpClient.changeWorkingDirectory(ftpDirectoryPrefix);
            String path = destinationPath;
            // Empty segments are skipped. "/reports/q1" splits into "", "reports", "q1" and enters
            // reports and then q1; a path without "/", "reports", enters reports, as
            // sendFtpUploadRequest tells the server. A null path stays in the prefix folder.
            String[] pathElements = path == null ? new String[0] : path.split("/");
            if (pathElements.length > 0) {
                for (int i = 0; i < pathElements.length; i++) {
                    String newDir = pathElements[i];
                    if (newDir.length() > 0) {
                        ftpClient.changeWorkingDirectory(newDir);
                        lastReplyCode = ftpClient.getReplyCode();
                        if (lastReplyCode == FTPReply.FILE_UNAVAILABLE) {
                            ftpClient.makeDirectory(newDir);
                            ftpClient.changeWorkingDirectory(newDir);
                        }
                    }
                }
            }
            // The server import is requested only when the store reports success, and it is given
            // the top folder name.
            boolean done = ftpClient.storeFile(fileName, inputStream);
            if (done) {
                sendFtpUploadRequest(ftpDirectoryPrefix);
            }
        } catch (IOException ex) {
            StringWriter errors = new StringWriter();
            ex.printStackTrace(new PrintWriter(errors));
            reportCrash(errors.toString());
        }
    }

    /**
     * An inner class, so it can call the service's uploadToFtp, reportCrash and
     * getApplicationContext.
     */
    public class UploadTask extends AsyncTask {
        public final Queue<String> pendingNames = new LinkedList<String>();
        public Context context;
        public final ArrayList<Uri> uris;
        /**
         * Set true on construction and cleared at the end of doInBackground.
         */
        public boolean running;

        public UploadTask(Context context, ArrayList<Uri> uris, String id, String path, String destinationAccount, String destinationProvider) {
            super();
            this.context = context;
            this.uris = uris;
            this.running = true;
            // These three resources must hold integer text, or construction throws
            // NumberFormatException.
            Integer.parseInt(context.getString(R.string.FILE_MANAGER_UPLOAD_TIMEOUT));
            Integer.parseInt(context.getString(R.string.UPLOAD_CHUNK_SIZE));
            Integer.parseInt(context.getString(R.string.MAX_FILES_PER_REQUEST));
        }

        @SuppressLint("Range")
        @Override
        public Object doInBackground(Object[] objects) {
            int length = uris.size();
            int k = DEFAULT_INDEX;
            final String[] displayNames = new String[length];
            BufferedInputStream[] fileInputStreams = new BufferedInputStream[length];
            context.getString(R.string.filemanager_url);
            // false selects explicit FTPS, where TLS is negotiated over the plain control
            // connection after connecting.
            FTPSClient ftpClient = new FTPSClient(false);
            boolean ftpConnected;
            int ftpResponseCode;
            boolean ftpLoggedIn = false;

            try {
                // Server certificates are checked against the platform's default trust store, and
                // endpoint checking also matches the host name.
                ftpClient.setTrustManager(TrustManagerUtils.getDefaultTrustManager(null));
                ftpClient.setEndpointCheckingEnabled(true);
                ftpClient.connect(getApplicationContext().getString(R.string.ftp_server_url), Integer.parseInt(getApplicationContext().getString(R.string.ftp_server_port_number)));
                ftpResponseCode =  ftpClient.getReplyCode();
                // Any 2xx reply to the connect counts as success; on any other reply the client
                // disconnects and nothing is uploaded.
                ftpConnected = FTPReply.isPositiveCompletion(ftpResponseCode);
                String ftpUsername;
                String ftpPassword;

                if(ftpConnected){
                    SharedPreferences loginPrefs = getApplicationContext().getSharedPreferences(getApplicationContext().getString(R.string.login_pref_name), MODE_PRIVATE);
                    SharedPreferences ftpPrefs = getApplicationContext().getSharedPreferences(getApplicationContext().getString(R.string.ftp_pref_name), MODE_PRIVATE);

                    // The login file's values take precedence. The FTP file's value is used only
                    // when the login key is absent, not when it is empty.
                    ftpUsername = loginPrefs.getString("username", ftpPrefs.getString("ftpUsername", null));
                    ftpPassword = loginPrefs.getString("password", ftpPrefs.getString("ftpPassword", null));

                    ftpLoggedIn = ftpClient.login(ftpUsername, ftpPassword);
                    // PBSZ 0 followed by PROT P makes the later data connections use TLS.
                    ftpClient.execPBSZ(0);
                    ftpClient.execPROT("P");
                } else {
                    ftpClient.disconnect();
                }
            } catch (Exception ex){
                // A failure while connecting or logging in is reported, and ftpLoggedIn stays
                // false unless login had already returned true.
                StringWriter errors = new StringWriter();
                ex.printStackTrace(new PrintWriter(errors));
                reportCrash(errors.toString());
            }

            // Nothing is uploaded unless the connect and login succeeded.
            if (ftpLoggedIn) {
                for (; k < length; k++) {
                    long fileSize = 0;
                    // Size and display name come from the content provider's OpenableColumns. A
                    // URI that cannot be opened is reported and skipped, and the loop moves on to
                    // the next one.
                    try (Cursor returnCursor = context.getContentResolver().query(uris.get(k), null, null, null, null)) {
                        returnCursor.moveToFirst();
                        int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
                        fileSize = returnCursor.getLong(sizeIndex);
                        int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                        displayNames[k] = returnCursor.getString(nameIndex);
                        returnCursor.close();
                        fileInputStreams[k] = new BufferedInputStream(context.getContentResolver().openInputStream(uris.get(k)));
                    } catch (FileNotFoundException ex) {
                        StringWriter errors = new StringWriter();
                        ex.printStackTrace(new PrintWriter(errors));
                        reportCrash(errors.toString());
                        continue;
                    }
                    // uploadToFtp closes each stream, so none stays open after its file is
                    // handled.
                    uploadToFtp(fileSize, displayNames[k], fileInputStreams[k], ftpClient);
                }
            }
            try {
                // Any error on disconnect is dropped.
                ftpClient.disconnect();
            } catch (IOException e) {
            }
            running = false;
            return null;
        }

        @Override
        public void onPostExecute(Object object){
            super.onPostExecute(object);
            if (this.running) {
                String nextName = this.pendingNames.remove();
            }
        }
    }

    /**
     * Posts the stack trace and app version to the crash-report URL, with NoopResponseListener and
     * NoopErrorListener taking the outcome. versionName stays empty when the package lookup fails.
     * requestQueue must already be set by onStartCommand.
     */
    public void reportCrash(String stack) {
        Context context = getApplicationContext();
        String serviceUrl = getString(R.string.crash_report_url);
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ex) {
        }
        JSONObject object = new JSONObject();
        try {
            object.put("deviceType", "android");
            object.put("appVersion", versionName);
            object.put("stackTrace", stack);
        } catch (JSONException e) {
        }
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, serviceUrl, object, NoopResponseListener.INSTANCE, NoopErrorListener.INSTANCE);
        int socketTimeout = 60000;
        // Same policy as the login request: a 60 s wait, then one retry at 120 s.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeout, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        // x is the request's retry policy field
        objectRequest.setRetryPolicy(retryPolicy);
        requestQueue.add(objectRequest);
    }

    public final void sendFtpUploadRequest(String uploadPath) {
        FtpUploadListener responseListener = new FtpUploadListener(this);
        FtpUploadErrorListener responseErrorListener = new FtpUploadErrorListener(this);
        // uploadPath already starts with "/". For "/user1_12345" and destinationPath "reports" the
        // result is "/tmp//user1_12345/reports"; a null or "/" destination leaves
        // "/tmp//user1_12345".
        String downloadFolderPath = "/tmp/" + uploadPath;
        if (destinationPath != null && !destinationPath.equals("/")) {
            downloadFolderPath = "/tmp/" + uploadPath + "/" + destinationPath;
        }
        JSONObject object = new JSONObject();
        try {
            // destinationId fills both parentId and destinationFolderId, and destinationPath fills
            // both newPath and path.
            object.put("action", "ftpUpload");
            object.put("parentId", destinationId);
            object.put("newPath", destinationPath);
            object.put("path", destinationPath);
            object.put("destinationAccount", destinationAccount);
            object.put("destinationProvider", destinationProvider);
            object.put("destinationFolderId", destinationId);
            object.put("downloadFolderPath", downloadFolderPath);
        } catch (JSONException e) {
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            reportCrash(errors.toString());
        }
        String serviceUrl = getApplicationContext().getString(R.string.filemanager_url);
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, serviceUrl, object, responseListener, responseErrorListener);
        // One attempt with no retry. With Volley's HttpURLConnection stack, a 0 ms timeout means
        // no time limit, so a long server import is waited out.
        int socketTimeout = 0;
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        objectRequest.setRetryPolicy(retryPolicy);
        requestQueue.add(objectRequest);
    }

    /**
     * Case-insensitive name check against fileList, scanning the whole list on each call; for
     * example, "Report.PDF" matches "report.pdf".
     */
    public final boolean containsFile(String name) {
        for (FileEntry f : fileList) {
            if (name.equalsIgnoreCase(f.name)) {
                return true;
            }
        }
        return false;
    }
}
