package app.core.common.ui.actions.dialogs;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.mivinex.merlin.R;
import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

import app.filemanager.ui.FileEntry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the file operation controllers. Holds the items an operation works on (the selection, or
 * the item the menu was opened for) and sends the operation to the file manager service while the
 * progress is shown.
 */
public class ProgressController {
    public final FileManagerActivity activity;
    public final FileEntry file;
    public final ArrayList<FileEntry> files = new ArrayList<>();

    public ProgressController(FileManagerActivity activity) {
        this.activity = activity;
        this.file = activity.selectedItem;
        if (activity.isSelectionMode) {
            files.addAll(activity.selectedFiles);
        } else if (file != null) {
            files.add(file);
        }
    }

    /**
     * Sends the operation on the items (fileIds; fileId and its drive and path name the first, or
     * the current folder when there are none); fields are the operation's own, given as name,
     * value, name, value ...
     */
    public void send(String action, Response.Listener<JSONObject> listener, Object... fields) {
        FileEntry target = files.isEmpty() ? activity.currentFolder() : files.get(0);
        JSONObject params = new JSONObject();
        try {
            JSONArray fileIds = new JSONArray();
            for (FileEntry item : files) {
                fileIds.put(item.key);
            }
            params.put("action", action).put("username", activity.username).put("fileIds", fileIds)
                    .put("fileId", target.key).put("path", target.path)
                    .put("accountName", target.accountName).put("view", target.provider);
            for (int i = 0; i < fields.length; i += 2) {
                params.put((String) fields[i], fields[i + 1]);
            }
        } catch (JSONException e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            activity.reportCrash(action + "\t" + sw);
        }
        activity.showProgress();
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, activity.getString(R.string.filemanager_url),
                params, listener, new SearchErrorListener(this));
        req.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        activity.requestQueue.add(req);
    }

    /**
     * Sends the operation of this dialog; a success closes it and shows the folder's new listing.
     */
    public void send(String action, DialogInterface dialog, Object... fields) {
        send(action, new ActionResponseListener(this, dialog), fields);
    }

    /**
     * Hides the progress; a failure logs in again when the session expired, else says why.
     */
    public boolean succeeded(JSONObject response) {
        activity.hideProgress();
        if (response.optBoolean("success")) {
            return true;
        }
        String error = response.optString("error", activity.getString(R.string.generic_error));
        if (error.equals("Session Expired")) {
            activity.autoLogin();
        } else {
            Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
        }
        return false;
    }

    /**
     * Shows the folder's new listing; the search results are searched again.
     */
    public void reload() {
        FileEntry folder = activity.currentFolder();
        if ("searchRoot".equals(folder.type)) {
            activity.searchFiles(folder.key);
        } else {
            activity.loadFolder(folder);
        }
    }

    /**
     * True when name can be given to an item here, else the input says why.
     */
    public boolean checkName(EditText input, String name) {
        if (name.isEmpty() || name.contains("/")) {
            input.setError(activity.getString(R.string.dialog_name_required));
        } else if (activity.containsFileName(name)) {
            input.setError(activity.getString(R.string.dialog_name_exists));
        } else {
            return true;
        }
        return false;
    }
}
