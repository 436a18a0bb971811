/*
 * Takes the reply to an upload run by FtpUploadTask and acts through the task's activity: success
 * lists the current folder again, an expired session starts auto-login, any other refusal shows
 * the error.
 */
package app.filemanager.actions;

import android.widget.Toast;

import com.android.volley.Response;
import com.mivinex.merlin.R;
import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;

import org.json.JSONObject;

/**
 * Answer to ftpUpload: once the service has moved the file into place the folder is listed again.
 */
public final class UploadResponseListener implements Response.Listener<JSONObject> {
    public final FtpUploadTask task;

    public UploadResponseListener(FtpUploadTask task) {
        this.task = task;
    }

    @Override
    public void onResponse(JSONObject response) {
        FileManagerActivity activity = task.activity;
        if (response.optBoolean("success")) {
            activity.loadFolder(activity.currentFolder());
        } else if ("Session Expired".equals(response.optString("error"))) {
            activity.autoLogin();
        } else {
            // Falls back to the generic error string when the reply has no error field.
            Toast.makeText(activity, response.optString("error", activity.getString(R.string.generic_error)),
                    Toast.LENGTH_LONG).show();
        }
    }
}
