package app.core.common.ui.actions.dialogs;

import com.android.volley.Response;
import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;

import app.core.common.ui.actions.LoadFolderListener;

import org.json.JSONObject;

/**
 * Search answer: the found items are listed as a folder under a "Search Results" crumb.
 */
public final class SearchSuccessListener implements Response.Listener<JSONObject> {
    public final ProgressController controller;
    public final String query;

    public SearchSuccessListener(ProgressController controller, String query) {
        this.controller = controller;
        this.query = query;
    }

    @Override
    public void onResponse(JSONObject response) {
        FileManagerActivity activity = controller.activity;
        if (response.optBoolean("success")) {
            activity.openSearchResults(query);
            activity.breadcrumbAdapter.notifyDataSetChanged();
        }
        // The answer has the shape of a folder listing
        new LoadFolderListener(activity).onResponse(response);
    }
}
