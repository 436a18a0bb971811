/*
 * Requests the item's permissions through the controller while its progress holder is visible.
 * When the answer arrives it hides the progress, and on success fills the dialog: one row per
 * shared user with that user's rights, the sign-in checkbox, and the sharing link text.
 */
package app.core.common.ui.actions;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;

import com.android.volley.Response;
import com.mivinex.merlin.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.common.ui.actions.dialogs.PermissionsController;

/**
 * Fills the permissions dialog from the service: the users the item is shared with and their
 * rights, whether sign-in is required, and the sharing link if there is one.
 */
public final class PermissionsTask implements Response.Listener<JSONObject> {
    public final PermissionsController controller;

    public PermissionsTask(PermissionsController controller) {
        this.controller = controller;
    }

    public void execute() {
        controller.progressHolder.setVisibility(View.VISIBLE);
        controller.send("getPermissions", this);
    }

    @Override
    public void onResponse(JSONObject response) {
        controller.progressHolder.setVisibility(View.GONE);
        if (controller.succeeded(response)) {
            JSONObject data = response.optJSONObject("data");
            JSONArray users = data.optJSONArray("users");
            ArrayList<String> rows = new ArrayList<>();
            // A missing "users" array skips the loop, so the list still gets an adapter, just an
            // empty one.
            for (int i = 0; users != null && i < users.length(); i++) {
                JSONObject user = users.optJSONObject(i);
                // With both rights the text is the read string, a space, then the write string.
                // With only write it starts with a space, which trim removes below. With neither
                // right the row shows empty parentheses after the user.
                String rights = (user.optBoolean("read") ? controller.activity.getString(R.string.read) : "")
                        + (user.optBoolean("write") ? " " + controller.activity.getString(R.string.write) : "");
                rows.add(user.optString("user") + " (" + rights.trim() + ")");
            }
            controller.sharedWithList.setAdapter(new ArrayAdapter<>(controller.activity, android.R.layout.simple_list_item_1, rows));
            ((CheckBox) controller.view.findViewById(R.id.signInRequired)).setChecked(data.optBoolean("signInRequired"));
            ((EditText) controller.view.findViewById(R.id.sharingLink)).setText(data.optString("link"));
        }
    }
}
