/*
 * Handles the service's answer to a folder listing or a search. It always hides the progress
 * first. On success it replaces the activity's file list with the entries parsed from "data",
 * binds new list and grid adapters over that list, and toggles the empty folder message. A
 * "Session Expired" error starts an automatic login, and any other failure shows the error text in
 * a toast.
 */
package app.core.common.ui.actions;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.mivinex.merlin.R;
import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

import app.filemanager.ui.FileEntry;
import app.filemanager.ui.FileGridAdapter;
import app.filemanager.ui.FileListAdapter;

/**
 * Answer to list (and to a search): shows the entries in the list and the icon view, or the empty
 * folder message. An expired session logs in again with the stored login.
 */
public final class LoadFolderListener implements Response.Listener<JSONObject> {
    public final FileManagerActivity activity;

    public LoadFolderListener(FileManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        activity.hideProgress();
        JSONArray data = response.optJSONArray("data");
        // Both the success flag and a "data" array are needed. A success with no array falls
        // through to the error branches, where a missing "error" shows the generic message.
        if (response.optBoolean("success") && data != null) {
            // The list is cleared and refilled in place, so both adapters built below wrap the
            // same instance as activity.files.
            activity.files.clear();
            activity.files.addAll(Arrays.asList(new Gson().fromJson(data.toString(), FileEntry[].class)));
            activity.fileListAdapter = new FileListAdapter(activity, activity.files, activity.columnCode);
            ((ListView) activity.findViewById(R.id.fileList)).setAdapter(activity.fileListAdapter);
            activity.fileGridAdapter = new FileGridAdapter(activity, activity.files);
            ((GridView) activity.findViewById(R.id.filemanagerIconsView)).setAdapter(activity.fileGridAdapter);
            activity.findViewById(R.id.emptyFolderMessage).setVisibility(activity.files.isEmpty() ? View.VISIBLE : View.GONE);
        } else if ("Session Expired".equals(response.optString("error"))) {
            activity.autoLogin();
        } else {
            Toast.makeText(activity, response.optString("error", activity.getString(R.string.generic_error)),
                    Toast.LENGTH_LONG).show();
        }
    }
}
