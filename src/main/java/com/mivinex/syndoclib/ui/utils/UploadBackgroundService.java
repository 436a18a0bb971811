/*
 * Runs an FTPS upload job whenever a broadcast arrives. onReceive copies the destination, file
 * list, user name and repeat interval from the intent extras into public fields. It then starts a
 * BackgroundUploadRunnable on a new thread and posts a PeriodicUploadRunnable on the handler after
 * the interval. BackgroundFtpUploadTask connects over explicit TLS, logs in with stored
 * credentials and hands each openable content URI to uploadStream. uploadStream builds a per-user,
 * time-stamped directory plus the destPath subfolders on the server, stores the file there and
 * calls storeFileRequest, which posts a JSON ftpUpload request describing that folder to the file
 * manager URL. Caught connect, JSON and upload errors go to sendCrashReport, and every network
 * call needs the context and requestQueue fields that onReceive sets, so onReceive must run first.
 */
package com.mivinex.syndoclib.ui.utils;

import android.annotation.SuppressLint;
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
import android.os.Handler;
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
import app.upload.BackgroundUploadErrorListener;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;
import org.apache.commons.net.util.TrustManagerUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receiver whose public fields hold one upload job's settings; a broadcast without extras leaves
 * them as they were.
 */
public class UploadBackgroundService extends BroadcastReceiver {

    public ArrayList<Uri> uriList;
    public String destPath;
    public String username;
    public String destAccount;
    public String destProvider;
    public String parentFolderId;
    /**
     * Last control-connection reply read by uploadStream while probing directories, overwritten on
     * every probe.
     */
    public int replyCode;
    /**
     * Repeat interval in hours; onReceive multiplies it by 3,600,000 to get milliseconds.
     */
    public int frequency;
    public RequestQueue requestQueue;
    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that
     * constructs this receiver.
     */
    public Handler handler = new Handler();
    public Context context;
    /**
     * Starting index into the per-file arrays in doInBackground.
     */
    public static final int INITIAL_COUNT = 0;
    public Runnable periodicRunnable;

    /**
     * Tells the file manager server that a file now sits under uploadPath on the FTP server.
     * uploadPath is the newDir from uploadStream and starts with a slash, so uploadPath "/u1_123"
     * with destPath "docs" gives downloadFolderPath "/tmp//u1_123/docs". With destPath null or "/"
     * it gives "/tmp//u1_123".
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
            // parentFolderId and destPath are each sent under two keys. If a put throws, a crash
            // report is sent and the request still goes out with the keys added so far.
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
        // The outcome is handled by BackgroundUploadSuccessListener or
        // BackgroundUploadErrorListener, both given this receiver.
        String url = context.getString(R.string.filemanager_url);
        JsonObjectRequest request = new JsonObjectRequest
                (Request.Method.POST, url, data, new BackgroundUploadSuccessListener(this), new BackgroundUploadErrorListener(this));
        // Zero retries at backoff multiplier 1, so each store request is tried once and any
        // failure goes straight to BackgroundUploadErrorListener.
        request.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * Posts funcName and the error text, joined by a tab, together with the app version to the
     * crash report URL. Both the reply and any error go to no-op listeners, so a failed report is
     * dropped silently.
     */
    public final void sendCrashReport(String funcName, String errorMessage) {
        String url = context.getString(R.string.crash_report_url);
        JSONObject dataToSend = new JSONObject();
        // Stays empty if the package lookup fails, and the report is still sent.
        String appVersion="";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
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
                url, dataToSend, NoopResponseListener.INSTANCE, NoopErrorListener.INSTANCE);
        // Uses a 60-second timeout with one retry, unlike the single try used for store requests.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(60000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjReq);
    }

    /**
     * AsyncTask that runs the whole FTPS session on a worker thread: connect, log in, upload each
     * URI, then disconnect. Its own context is used for resources and content queries, while the
     * server address and preferences are read through the outer receiver's context.
     */
    public class BackgroundFtpUploadTask extends AsyncTask<String, Integer, String> {
        public Context context;


        public final ArrayList<Uri> uris;

        /**
         * Parses three integer resources; if any is not a decimal integer, Integer.parseInt throws
         * NumberFormatException and the task is never built. UPLOAD_CHUNK_SIZE is scaled by 1024,
         * so 64 becomes 65,536.
         */
        public BackgroundFtpUploadTask(Context c, ArrayList<Uri> listOfFiles, String parentId, String destPath, String account, String provider) {
            context = c;
            uris = listOfFiles;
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
            // false selects explicit mode: the client connects in plain text and then negotiates
            // TLS on the control connection.
            FTPSClient ftpClient = new FTPSClient(false);
            boolean success = false;

            try {
                ftpClient.setTrustManager(TrustManagerUtils.getDefaultTrustManager(null));
                // Checks the host name in the server certificate against the host being connected
                // to.
                ftpClient.setEndpointCheckingEnabled(true);
                ftpClient.connect(UploadBackgroundService.this.context.getString(R.string.ftp_server_url), Integer.parseInt(UploadBackgroundService.this.context.getString(R.string.ftp_server_port_number)));
                int reply = ftpClient.getReplyCode();
                // Login is tried only after a positive completion reply to the connect; otherwise
                // the socket is closed and success stays false.
                if(FTPReply.isPositiveCompletion(reply))
                {
                    SharedPreferences loginPrefs = UploadBackgroundService.this.context.getSharedPreferences(UploadBackgroundService.this.context.getString(R.string.login_pref_name),Context.MODE_PRIVATE);
                    SharedPreferences ftpPrefs = UploadBackgroundService.this.context.getSharedPreferences(UploadBackgroundService.this.context.getString(R.string.ftp_pref_name),Context.MODE_PRIVATE);
                    // Values saved in the login preferences win. The FTP preference values are the
                    // fallback, and null is used when neither exists.
                    String ftpLoginName = loginPrefs.getString("username",ftpPrefs.getString("ftpUsername",null));
                    String ftpLoginPass = loginPrefs.getString("password", ftpPrefs.getString("ftpPassword",null));
                    success = ftpClient.login(ftpLoginName, ftpLoginPass);
                    // PBSZ 0 and PROT P, from the FTPS standard, make later data connections use
                    // TLS as well. They are sent even when login returned false.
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
            // Nothing is uploaded unless the login succeeded.
            if (success) {
                for (Uri uri : uris) {
                    // The content resolver supplies the file's size and display name through
                    // OpenableColumns; the first row describes the URI.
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
                    // uploadStream closes the stream it is given, whether or not the upload works.
                    uploadStream(fileSizes[count], fileNames[count], inputStreams[count], ftpClient);

                }
            }
            // Disconnect always runs, even after a failed login, and any IOException from it is
            // ignored.
            try {
                ftpClient.disconnect();
            } catch (IOException e) {
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);

        }

    }

    /**
     * Uploads one stream into a fresh directory named from username and the current time: user u1
     * at 123456 ms gives /u1_123456. It then adds the destPath subfolders beneath that directory
     * and stores the file under its display name. Only a successful store leads to
     * storeFileRequest for that directory. IOExceptions are reported to the crash endpoint.
     */
    public void uploadStream (long fileSize, String fileName, BufferedInputStream inputStream, FTPSClient ftpClient) {
        try (inputStream) {
            ftpClient.sendNoOp();
            ftpClient.setBufferSize(0);
            // Passive mode makes the client open the data connection to the server.
            ftpClient.enterLocalPassiveMode();
            ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
            ftpClient.setFileTransferMode(FTP.STREAM_TRANSFER_MODE);
            long timeStamp = System.currentTimeMillis();
            String newDir = "/" + username + "_" + timeStamp;
            ftpClient.changeWorkingDirectory(newDir);
            replyCode = ftpClient.getReplyCode();
            // Only reply 550 counts as a missing directory; any other reply after the change is
            // treated as an existing one.
            boolean dirExists = replyCode != FTPReply.FILE_UNAVAILABLE;
            if (!dirExists) {
                ftpClient.makeDirectory(newDir);
            }
            ftpClient.changeWorkingDirectory(newDir);

            // Every non-empty segment becomes a subfolder, as storeFileRequest tells the server.
            // "/docs/x/reports" splits into "", "docs", "x", "reports" and yields docs/x/reports; a
            // destPath with no slash, "docs", yields docs. A null destPath adds no subfolder.
            String[] pathSegments = destPath == null ? new String[0] : destPath.split("/");
            if (pathSegments.length > 0) {
                for(int i = 0; i < pathSegments.length; i++ ){
                    if (pathSegments[i].length() > 0) {
                        ftpClient.changeWorkingDirectory(pathSegments[i]);
                        replyCode = ftpClient.getReplyCode();
                        boolean subDirExists = replyCode != FTPReply.FILE_UNAVAILABLE;
                        if (!subDirExists) {
                            ftpClient.makeDirectory(pathSegments[i]);
                            // After creating a missing segment the client steps into it, so each
                            // following segment is nested one level deeper.
                            ftpClient.changeWorkingDirectory(pathSegments[i]);
                        }
                    }
                }
            }
            // storeFile returns false on a negative server reply, and then no store request is
            // sent.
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
     * Each broadcast copies the job settings from the extras, makes a new Volley queue, starts one
     * immediate upload run on a new thread and schedules a repeat after frequency hours. A missing
     * bundle keeps the previous field values.
     */
    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    @Override
    public void onReceive(Context context, final Intent intent) {
        this.context = context;
        requestQueue = Volley.newRequestQueue(context);
        Bundle bundle = intent.getExtras();

        if(bundle != null) {
            uriList = (ArrayList<Uri>)intent.getSerializableExtra("urilist");
            parentFolderId = bundle.getString("destId");
            destPath = bundle.getString("destPath");
            destAccount = bundle.getString("destAccount");
            destProvider = bundle.getString("destProvider");
            frequency = bundle.getInt("frequency");
            username = bundle.getString("username");
        }
        try {
            // A frequency of 2 gives 2 × 3,600,000 = 7,200,000 ms. A frequency of 0, which getInt
            // returns when the extra is absent, posts the repeat with no delay.
            int updateFrequencyMS = frequency * 60*60*1000;
            new Thread(new BackgroundUploadRunnable(this, context)).start();
            periodicRunnable = new PeriodicUploadRunnable(this, updateFrequencyMS, context);
            handler.postDelayed(periodicRunnable, updateFrequencyMS);
        }catch (Exception e) {
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            sendCrashReport("onReceive", errors.toString());
        }
    }

}
