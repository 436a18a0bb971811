/*
 * Uploads the chosen content URIs to an FTPS server in the background, then tells the file-manager
 * backend about each stored file. doInBackground connects and logs in through connectAndLogin,
 * which sets loggedIn. For each URI it reads the name and size from the content resolver, shows
 * the name and hands the stream to uploadStream. uploadStream creates and enters a folder named
 * after the username and a timestamp, plus the remotePath folders, then stores the file through
 * UploadProgressStream so onProgressUpdate moves the progress bar. On success it calls
 * sendUploadRequest. The pending flag tells onPostExecute whether doInBackground's try block
 * finished.
 */
package app.filemanager.actions;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mivinex.merlin.R;
import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

import app.core.common.ui.actions.CrashReportListener;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;
import org.apache.commons.net.util.TrustManagerUtils;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("StaticFieldLeak")
public class FtpUploadTask extends AsyncTask<String, String, String> {
    public final FileManagerActivity activity;

    /**
     * Stays false unless client.login succeeds in connectAndLogin; while it is false,
     * doInBackground uploads nothing.
     */
    public boolean loggedIn;
    public final String parentId;
    /**
     * Null or "/" means the root in sendUploadRequest; uploadStream splits it on "/" to build the
     * folder chain.
     */
    public String remotePath;
    public final String account;
    public final String provider;
    public final Dialog dialog;
    public final ArrayList<Uri> uris;

    public RequestQueue requestQueue;
    /**
     * True from the constructor, cleared only at the end of doInBackground's try block.
     */
    public boolean pending;
    public final Queue<String> pendingFiles = new LinkedList<>();

    public final ProgressBar progressBar;
    public final TextView fileNameView;
    /**
     * Taken from the activity intent's "username" extra. It names each upload folder, for example
     * "/u_1700000000000".
     */
    public String username;
    /**
     * Holds the last reply code read after changeWorkingDirectory in uploadStream.
     */
    public int replyCode;

    /**
     * dateString is the folder uploadStream created and starts with "/". For "/u_123" and
     * remotePath "docs", downloadFolderPath is "/tmp/u_123/docs"; for a root upload it is
     * "/tmp/u_123".
     */
    public final void sendUploadRequest(String dateString) {
        JSONObject uploadParams = new JSONObject();
        try {
            String downloadFolderPath;
            if (remotePath == null || remotePath.equals("/")) { // Root upload
                downloadFolderPath = "/tmp/" + dateString;
            } else { // Sub-directory upload
                downloadFolderPath = "/tmp/" + dateString + "/" + remotePath;
            }
            uploadParams.put("action", "ftpUpload");
            uploadParams.put("parentId", parentId);
            uploadParams.put("newPath", remotePath);
            uploadParams.put("path", remotePath);
            uploadParams.put("destinationAccount", account);
            uploadParams.put("destinationProvider", provider);
            uploadParams.put("destinationFolderId", parentId);
            uploadParams.put("downloadFolderPath", downloadFolderPath);
        } catch (JSONException e) {
            // If a put fails, a crash is reported and the request is still sent with the params
            // set so far.
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            reportCrash(sw.toString());
        }

        String uploadURL = activity.getString(R.string.filemanager_url);
        // Both listeners get this task. Failures go to UploadErrorListener, which reports them
        // through reportCrash.
        Response.Listener<JSONObject> uploadListener = new UploadResponseListener(this);
        Response.ErrorListener uploadErrorListener = new UploadErrorListener(this);

        JsonObjectRequest uploadRequest = new JsonObjectRequest(
                Request.Method.POST,
                uploadURL,
                uploadParams,
                uploadListener,
                uploadErrorListener);
        // Zero retries, so the ftpUpload notice is attempted once.
        uploadRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(uploadRequest);
    }

    /**
     * Same report shape as AppNotifier.reportCrash but with no type prefix and a fixed 60000 ms
     * timeout. It is called from the background upload as well as from UploadErrorListener.
     */
    public void reportCrash(String error) {
        String reportCrashUrl = activity.getString(R.string.crash_report_url);
        String appVersion = "";
        try {
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            appVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        JSONObject requestParams = new JSONObject();
        try {
            requestParams.put("deviceType", "android");
            requestParams.put("appVersion", appVersion);
            requestParams.put("stackTrace", error);
        } catch (JSONException ex) {
        }

        JsonObjectRequest crashRequest = new JsonObjectRequest(
                Request.Method.POST,
                reportCrashUrl,
                requestParams,
                CrashReportListener.instance,
                NoOpErrorListener.instance
        );
        crashRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(crashRequest);
    }

    @Override
    public String doInBackground(String... path) {
        FTPSClient ftpClient = new FTPSClient(false); // explicit TLS mode
        try {
            // totalLength holds the current file's size only; it is overwritten for each URI
            // before that file is uploaded.
            int fileCount = uris.size();
            long totalLength = 0;
            String[] fileNames = new String[fileCount];
            BufferedInputStream[] files = new BufferedInputStream[fileCount];

            String url = activity.getString(R.string.filemanager_url);
            connectAndLogin(ftpClient);

            // A failed connect or login only shows a toast. pending is still cleared below, so
            // onPostExecute treats the run as done.
            if (loggedIn) {
                // Get file details and stream
                for (int i = 0; i < fileCount; i++) {
                    // The cursor's first row supplies the OpenableColumns size and display name. A
                    // FileNotFoundException while opening the stream reports a crash and skips to
                    // the next URI.
                    try (Cursor cursor = activity.getContentResolver().query(uris.get(i), null, null, null, null)) {
                        cursor.moveToFirst();
                        int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                        int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                        totalLength = cursor.getLong(sizeIndex);
                        fileNames[i] = cursor.getString(nameIndex);
                        cursor.close();

                        files[i] = new BufferedInputStream(activity.getContentResolver().openInputStream(uris.get(i)));
                    } catch (FileNotFoundException e) {
                        StringWriter sw = new StringWriter();
                        PrintWriter pw = new PrintWriter(sw);
                        e.printStackTrace(pw);
                        reportCrash(sw.toString());
                        continue;
                    }

                    // Names over 20 characters are shortened for display; a 26-character name
                    // shows its first 20 characters followed by "...". post is used because this
                    // runs off the UI thread.
                    String fileNameText = (fileNames[i].length() > 20) ? (fileNames[i].substring(0, 20) + "...") : fileNames[i];
                    fileNameView.post(() -> fileNameView.setText(fileNameText));
                    uploadStream(totalLength, fileNames[i], files[i], ftpClient);
                }
            } else {
                activity.runOnUiThread(() -> Toast.makeText(activity, activity.getString(R.string.server_connection_error), Toast.LENGTH_SHORT).show());
            }

            // Reached only if no exception escapes the loop; otherwise pending stays true and
            // onPostExecute takes the unfinished path.
            pending = false;
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            reportCrash(sw.toString());
        } finally {
            // The client is disconnected whether the run succeeds or fails, and disconnect errors
            // are ignored.
            try {
                ftpClient.disconnect();
            } catch (IOException e) {
            }
        }
        return null;
    }

    public void uploadStream(long totalLength, String fileName, BufferedInputStream inputStream, FTPSClient client) {
        try (inputStream) {
            // NOOP, passive mode, binary type and stream mode are set again before each file, so
            // every transfer uses the same settings.
            client.sendNoOp();
            client.setBufferSize(0);
            client.enterLocalPassiveMode();
            client.setFileType(FTP.BINARY_FILE_TYPE);
            client.setFileTransferMode(FTP.STREAM_TRANSFER_MODE);

            // A new timestamp is taken for each file. At 1700000000000 ms for user u the folder is
            // "/u_1700000000000", so files whose timestamps differ land in separate folders.
            long timestamp = System.currentTimeMillis();
            String dateString = "/" + this.username + "_" + timestamp;
            client.changeWorkingDirectory(dateString);
            replyCode = client.getReplyCode();
            // Only the "file unavailable" reply triggers creation. The second change then enters the
            // folder.
            boolean exists = replyCode != FTPReply.FILE_UNAVAILABLE;
            if (!exists) {
                client.makeDirectory(dateString);
            }
            client.changeWorkingDirectory(dateString);

            // Example: "/docs/q1" splits into "", "docs", "q1". Every non-empty segment is entered,
            // so "docs" and "/a" are folders too, as sendUploadRequest tells the server.
            String[] nestedFolders = remotePath.split("/");
            if (nestedFolders.length > 0) { // Folder below the root
                for (int index = 0; index < nestedFolders.length; index++) {
                    if (nestedFolders[index].length() > 0) {
                        client.changeWorkingDirectory(nestedFolders[index]);
                        replyCode = client.getReplyCode();
                        exists = replyCode != FTPReply.FILE_UNAVAILABLE;
                        if (!exists) {
                            client.makeDirectory(nestedFolders[index]);
                            client.changeWorkingDirectory(nestedFolders[index]);
                        }
                    }
                }
            }

            // totalLength lets the stream turn bytes read into a percentage for the progress bar.
            UploadProgressStream fileStream = new UploadProgressStream(this, inputStream, totalLength);
            // If storeFile returns false, no ftpUpload request is sent; the input stream is still
            // closed, as it is when an IOException is thrown.
            boolean uploadSuccess = client.storeFile(fileName, fileStream);
            if (uploadSuccess) {
                sendUploadRequest(dateString);
            }
        } catch (IOException ioException) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ioException.printStackTrace(pw);
            reportCrash(sw.toString());
        }
    }

    @Override
    public void onPostExecute(String result) {
        super.onPostExecute(result);

        // A pending value of true means the background try block did not finish: one entry is
        // removed from pendingFiles, and the dialog stays open.
        if (pending) {
            pendingFiles.poll();
        } else {
            Toast.makeText(activity, "Upload done.", Toast.LENGTH_SHORT).show();
            dialog.dismiss();
            activity.loadFolder(activity.currentFolder());
            // When the activity was opened from a share, finishAffinity closes it together with
            // the activities below it in its task once the upload is done.
            if (FileManagerActivity.openedFromShare) {
                activity.finishAffinity();
            }
        }
    }

    @Override
    public void onProgressUpdate(String... progress) {
        // progress[0] is the percentage string from UploadProgressStream; parseInt turns it back
        // into the bar's value.
        progressBar.setProgress(Integer.parseInt(progress[0]));
    }

    /**
     * view must contain uploadProgressBar and uploadingFileName. The parsed resource values throw
     * NumberFormatException if a resource is not an integer.
     */
    public FtpUploadTask(FileManagerActivity activity, ArrayList<Uri> uris, View view, Dialog dialog, String parentId,
                         String path, String account, String provider, RequestQueue queue) {
        this.activity = activity;
        this.parentId = parentId;
        this.remotePath = path;
        this.account = account;
        this.provider = provider;
        this.uris = uris;
        this.dialog = dialog;
        this.requestQueue = queue;
        Intent intent = this.activity.getIntent();
        username = intent.getStringExtra("username");
        this.pending = true;
        this.progressBar = view.findViewById(R.id.uploadProgressBar);
        this.fileNameView = view.findViewById(R.id.uploadingFileName);
        int timeoutInMs = Integer.parseInt(activity.getString(R.string.FILE_MANAGER_UPLOAD_TIMEOUT));
        int uploadChunk = Integer.parseInt(activity.getString(R.string.UPLOAD_CHUNK_SIZE));
        int maxFilesPerRequest = Integer.parseInt(activity.getString(R.string.MAX_FILES_PER_REQUEST));
    }

    /**
     * Checks the server certificate with the default trust manager, and endpoint checking also
     * matches the host name against it.
     */
    public void connectAndLogin(FTPSClient client) {
        try {
            String server = this.activity.getString(R.string.ftp_server_url);
            int port = Integer.parseInt(this.activity.getString(R.string.ftp_server_port_number));
            client.setTrustManager(TrustManagerUtils.getDefaultTrustManager(null));
            client.setEndpointCheckingEnabled(true);
            client.connect(server, port);
            int replyCode = client.getReplyCode();
            // Login runs only after a positive greeting reply; otherwise the client is
            // disconnected and loggedIn stays false.
            if (FTPReply.isPositiveCompletion(replyCode)) {
                SharedPreferences loginPrefs = activity.getSharedPreferences(activity.getString(R.string.login_pref_name), Context.MODE_PRIVATE);
                SharedPreferences ftpPrefs = activity.getSharedPreferences(activity.getString(R.string.ftp_pref_name), Context.MODE_PRIVATE);
                // Each credential comes from the login preferences, falls back to the FTP
                // preferences and is null if neither has it.
                String ftpUsername = loginPrefs.getString("username", ftpPrefs.getString("ftpUsername", null));
                String ftpPassword = loginPrefs.getString("password", ftpPrefs.getString("ftpPassword", null));
                loggedIn = client.login(ftpUsername, ftpPassword);
                // PBSZ 0 and PROT P make the data connection used by storeFile encrypted as well.
                // They are sent even when login returned false.
                client.execPBSZ(0);
                client.execPROT("P");
            } else {
                client.disconnect();
            }
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            reportCrash(sw.toString());
        }
    }

    // Lets UploadProgressStream reach publishProgress, which AsyncTask keeps protected
    public static void publish(FtpUploadTask task, String[] progress) {
        // Called from the background thread during storeFile; AsyncTask delivers each call to
        // onProgressUpdate on the UI thread.
        task.publishProgress(progress);
    }

    public static final int defaultCode = 0;
}
