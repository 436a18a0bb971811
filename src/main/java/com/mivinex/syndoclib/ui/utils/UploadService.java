/*
 * Runs the same FTPS upload job as a started service. onStartCommand reads the destination, file
 * list, user name, interval and isBackup flag from the intent, then starts a ServiceUploadRunnable
 * on a new thread. Only for backups does it also post a ServicePeriodicUploadRunnable after the
 * interval. FtpUploadTask connects over explicit TLS, records the login result in ftpLoggedIn and
 * hands each openable content URI to uploadStream, which builds the server directories, stores the
 * file and calls storeFileRequest to post a JSON ftpUpload request. onDestroy cancels the pending
 * repeat, and onTaskRemoved re-sends the job settings as a broadcast to UploadBackgroundService.
 * Network calls use the requestQueue that onStartCommand creates, so it must run first.
 */
package com.mivinex.syndoclib.ui.utils;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.OpenableColumns;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.mivinex.merlin.R;

import app.dashboard.listeners.NoopErrorListener;
import app.dashboard.listeners.NoopResponseListener;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;
import org.apache.commons.net.util.TrustManagerUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service whose public fields hold the current job; each start command that carries extras
 * overwrites them.
 */
public class UploadService extends Service {

    public ArrayList<Uri> uriList;
    public String parentFolderId;
    public String destPath;
    public String username;
    public String destAccount;
    public String destProvider;
    /**
     * Cleared at the start of each FtpUploadTask and set by its login attempt, so a failed connect
     * uploads nothing.
     */
    public boolean ftpLoggedIn;
    /**
     * Decides whether onStartCommand schedules a repeat; it keeps its last value when a start
     * intent has no extras.
     */
    public boolean isBackup = false;
    public int replyCode;
    /**
     * Repeat interval in hours, turned into milliseconds by onStartCommand.
     */
    public int frequency;
    public RequestQueue requestQueue;
    public static final int INITIAL_COUNT = 0;
    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that
     * constructs the service.
     */
    public Handler handler = new Handler();
    public Runnable periodicRunnable;

    /**
     * Reports a stored file to the file manager server. For example, uploadPath "/u1_123" with
     * destPath "/docs" gives downloadFolderPath "/tmp//u1_123//docs", while destPath null or "/"
     * gives "/tmp//u1_123".
     */
    public final void storeFileRequest(String uploadPath) {
        JSONObject data = new JSONObject();
        try {
            String downloadFolderPath;
            if (destPath == null || destPath.equals("/")) {
                downloadFolderPath = "/tmp/" + uploadPath;
            } else {
                downloadFolderPath = "/tmp/" + uploadPath + "/" + destPath;
            }
            data.put("action", "ftpUpload");
            data.put("parentId", parentFolderId);
            data.put("newPath", destPath);
            data.put("path", destPath);
            data.put("destinationAccount", destAccount);
            data.put("destinationProvider", destProvider);
            data.put("destinationFolderId", parentFolderId);
            data.put("downloadFolderPath", downloadFolderPath);
        } catch (JSONException e){
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            sendCrashReport("callForStoringFile", errors.toString());
        }

        // Results go to ServiceUploadSuccessListener or ServiceUploadErrorListener. With zero
        // retries, a failure reaches the error listener after one try.
        String url = getApplicationContext().getString(R.string.filemanager_url);
        JsonObjectRequest request = new JsonObjectRequest
                (Request.Method.POST, url, data, new ServiceUploadSuccessListener(this), new ServiceUploadErrorListener(this));
        request.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * Posts funcName and the error text, joined by a tab, with the app version to the crash report
     * URL. The no-op listeners drop the reply and any error.
     */
    public void sendCrashReport(String funcName, String errorMessage) {
        String url = getString(R.string.crash_report_url);
        JSONObject dataToSend = new JSONObject();
        String appVersion="";
        try {
            PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
            appVersion = pInfo.versionName;
        }catch (PackageManager.NameNotFoundException e){

        }
        try {
            dataToSend.put("deviceType","android");
            dataToSend.put("appVersion", appVersion);
            dataToSend.put("stackTrace",funcName + "\t" + errorMessage);
        } catch (JSONException e) {
        }
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url, dataToSend,
                NoopResponseListener.INSTANCE,
                NoopErrorListener.INSTANCE);
        // Uses a 60-second timeout with one retry.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(60000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjReq);
    }

    /**
     * AsyncTask that runs connect, login, per-URI upload and disconnect on a worker thread, and
     * shares the login result through the outer ftpLoggedIn field.
     */
    public class FtpUploadTask extends AsyncTask<String, Integer, String> {
        public Context context;
        /**
         * Set true at construction and cleared at the end of doInBackground, even when nothing was
         * uploaded.
         */
        public boolean inProgress;
        /**
         * Read only in onPostExecute.
         */
        public final Queue<String> pendingQueue = new LinkedList<>();


        public final ArrayList<Uri> uris;

        /**
         * Parses three integer resources, failing with NumberFormatException if any is not a
         * decimal integer. The chunk size is scaled by 1024, so 64 becomes 65,536.
         */
        public FtpUploadTask(Context c, ArrayList<Uri> listOfFiles, String parentId, String destPath, String account, String provider) {
            context = c;
            uris = listOfFiles;
            inProgress = true;
            int timeout = Integer.parseInt(context.getString(R.string.FILE_MANAGER_UPLOAD_TIMEOUT));
            int chunkSize = Integer.parseInt(context.getString(R.string.UPLOAD_CHUNK_SIZE))*1024;
            int maxFilesPerRequest = Integer.parseInt(context.getString(R.string.MAX_FILES_PER_REQUEST));
        }

        @Override
        public String doInBackground(String... nothing) {
            int pendingUris = uris.size();
            int count = INITIAL_COUNT;
            long[] fileSizes = new long[pendingUris];
            String[] fileNames = new String[pendingUris];
            BufferedInputStream[] inputStreams = new BufferedInputStream[pendingUris];
            String url = context.getString(R.string.filemanager_url);
            // false selects explicit TLS, negotiated after a plain connect.
            FTPSClient ftpClient = new FTPSClient(false);
            ftpLoggedIn = false;

            try {
                ftpClient.setTrustManager(TrustManagerUtils.getDefaultTrustManager(null));
                ftpClient.setEndpointCheckingEnabled(true);
                // The server address and port come from the application context, not from the
                // task's own context.
                ftpClient.connect(getApplicationContext().getString(R.string.ftp_server_url), Integer.parseInt(getApplicationContext().getString(R.string.ftp_server_port_number)));
                int reply = ftpClient.getReplyCode();
                // Login is attempted only after a positive connect reply; otherwise the connection
                // is dropped and ftpLoggedIn stays false.
                if(FTPReply.isPositiveCompletion(reply))
                {
                    SharedPreferences loginPrefs = getApplicationContext().getSharedPreferences(getApplicationContext().getString(R.string.login_pref_name),Context.MODE_PRIVATE);
                    SharedPreferences ftpPrefs = getApplicationContext().getSharedPreferences(getApplicationContext().getString(R.string.ftp_pref_name),Context.MODE_PRIVATE);
                    // Login preferences win over the FTP preferences; null is used when neither
                    // holds a value.
                    String ftpLoginName = loginPrefs.getString("username",ftpPrefs.getString("ftpUsername",null));
                    String ftpLoginPass = loginPrefs.getString("password", ftpPrefs.getString("ftpPassword",null));
                    ftpLoggedIn = ftpClient.login(ftpLoginName, ftpLoginPass);
                    // PBSZ 0 and PROT P make data connections use TLS; they are sent even if login
                    // returned false.
                    ftpClient.execPBSZ(0);
                    ftpClient.execPROT("P");
                }
                else {
                    ftpClient.disconnect();
                }
            } catch(Exception e) {
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                sendCrashReport("connectFTPServer", errors.toString());
            }
            if (ftpLoggedIn) {
                for (Uri uri : uris) {
                    // The name and size come from the OpenableColumns of the first row; a URI that
                    // cannot be opened is logged and skipped.
                    try (Cursor returnCursor =
                                context.getContentResolver().query(uri, null, null, null, null)) {

                        returnCursor.moveToFirst();

                        fileSizes[count] = returnCursor.getLong(returnCursor.getColumnIndex(OpenableColumns.SIZE));
                        fileNames[count] = returnCursor.getString(returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                        returnCursor.close();
                        inputStreams[count] = new BufferedInputStream(context.getContentResolver()
                                .openInputStream(uri));
                    } catch (FileNotFoundException f) {
                        Log.v("UploadAsyncTask", f.getMessage());
                        continue;
                    }
                    uploadStream(fileSizes[count], fileNames[count], inputStreams[count], ftpClient);

                }
            }
            // Disconnect always runs, and any IOException from it is ignored.
            try {
                ftpClient.disconnect();
            } catch (IOException e) {
            }
            // Cleared before onPostExecute runs, which checks it.
            inProgress = false;
            return null;
        }

        /**
         * Runs on the main thread after doInBackground returns.
         */
        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            if(inProgress){
                String nextTask = pendingQueue.remove();
            }
        }

    }

    /**
     * Creates the /username_time directory, for example /u1_123456, then the destPath subfolders,
     * and stores the stream under fileName. A true store result triggers storeFileRequest. The
     * stream is closed on every path, and IOExceptions are reported.
     */
    public void uploadStream (long fileSize, String fileName, BufferedInputStream inputStream, FTPSClient ftpClient) {
        try (inputStream) {
            ftpClient.sendNoOp();
            ftpClient.setBufferSize(0);
            ftpClient.enterLocalPassiveMode();
            ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
            ftpClient.setFileTransferMode(FTP.STREAM_TRANSFER_MODE);
            long timeStamp = System.currentTimeMillis();
            String newDir = "/" + username + "_" + timeStamp;
            ftpClient.changeWorkingDirectory(newDir);
            replyCode = ftpClient.getReplyCode();
            // Only reply 550 is read as a missing directory.
            boolean dirExists = replyCode != FTPReply.FILE_UNAVAILABLE;
            if (!dirExists) {
                ftpClient.makeDirectory(newDir);
            }
            ftpClient.changeWorkingDirectory(newDir);

            // Every non-empty segment becomes a subfolder, as storeFileRequest tells the server:
            // "/docs/x/reports" yields docs/x/reports and "docs" yields docs. A null destPath adds none.
            String[] pathSegments = destPath == null ? new String[0] : destPath.split("/");
            if (pathSegments.length > 0) {
                for(int i = 0; i < pathSegments.length; i++ ){
                    if (pathSegments[i].length() > 0) {
                        ftpClient.changeWorkingDirectory(pathSegments[i]);
                        replyCode = ftpClient.getReplyCode();
                        boolean subDirExists = replyCode != FTPReply.FILE_UNAVAILABLE;
                        if (!subDirExists) {
                            ftpClient.makeDirectory(pathSegments[i]);
                            // Stepping into each new segment nests the next one beneath it.
                            ftpClient.changeWorkingDirectory(pathSegments[i]);
                        }
                    }
                }
            }
            // On a false result no store request is sent.
            boolean success = ftpClient.storeFile(fileName, inputStream);
            if (success) {
                storeFileRequest(newDir);
            }
        }
        catch (IOException io ) {
            StringWriter errors = new StringWriter();
            io.printStackTrace(new PrintWriter(errors));
            sendCrashReport("uploadFileFTP", errors.toString());
        }
    }

    /**
     * Returning null means clients cannot bind; the service is used only through start commands.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Runs on the main thread for every start. Each call creates a fresh Volley queue and starts
     * another upload thread, so two starts give two concurrent runs.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {

        requestQueue = Volley.newRequestQueue(this);
        Bundle bundle = intent.getExtras();

        if(bundle != null) {
            uriList = (ArrayList<Uri>)intent.getSerializableExtra("urilist");
            parentFolderId = bundle.getString("destId");
            destPath = bundle.getString("destPath");
            destAccount = bundle.getString("destAccount");
            destProvider = bundle.getString("destProvider");
            frequency = bundle.getInt("frequency");
            username = bundle.getString("username");
            isBackup = bundle.getBoolean("isBackup");
        }
        try {
            // For example, frequency 6 gives 21,600,000 ms; the repeat is posted only for backups.
            int updateFrequencyMS = frequency * 60*60*1000;
            new Thread(new ServiceUploadRunnable(this)).start();
            if(isBackup) {
                periodicRunnable = new ServicePeriodicUploadRunnable(this, updateFrequencyMS);
                handler.postDelayed(periodicRunnable, updateFrequencyMS);
            }
        }catch (Exception e) {
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            sendCrashReport("onStartCommand", errors.toString());
        }

        // START_REDELIVER_INTENT asks the system to recreate the service after it is killed and to
        // hand it its start intent again.
        return Service.START_REDELIVER_INTENT;
    }

    /**
     * Only the repeat posted on handler is removed; a thread already started by onStartCommand
     * keeps running.
     */
    @Override
    public void onDestroy() {
        // Stopped ("no"): the backup repeat stops with the service.
        handler.removeCallbacks(periodicRunnable);
        super.onDestroy();
    }

    /**
     * Called when the app's task is removed from recents. Sends an explicit broadcast to
     * UploadBackgroundService carrying the extras its onReceive reads. isBackup is not passed, and
     * that receiver schedules its repeat without checking it.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Intent restartService = new Intent(this,
                UploadBackgroundService.class);
        // uriList is passed as a Serializable ArrayList, which matches getSerializableExtra in
        // onReceive.
        restartService.putExtra("urilist", uriList);
        restartService.putExtra("destId", parentFolderId);
        restartService.putExtra("destPath", destPath);
        restartService.putExtra("destAccount", destAccount);
        restartService.putExtra("destProvider", destProvider);
        restartService.putExtra("frequency", frequency);
        restartService.putExtra("username", username);

        sendBroadcast(restartService);
        super.onTaskRemoved(rootIntent);
    }
}
