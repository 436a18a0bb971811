/*
 * One object both asks for the sharing link and takes the answer: onClick passes itself to send as
 * the reply listener, and onResponse writes the returned link into the text field.
 */
package app.core.common.ui.actions.dialogs;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Asks the service for a sharing link of the item with the access chosen, and shows it.
 */
public final class SharingLinkClickListener implements View.OnClickListener, Response.Listener<JSONObject> {
    public final PermissionsController controller;
    public final EditText link;
    public final Spinner access;

    public SharingLinkClickListener(PermissionsController controller, EditText link, Spinner access) {
        this.controller = controller;
        this.link = link;
        this.access = access;
    }

    @Override
    public void onClick(View v) {
        // The spinner's selected item goes as text; with nothing selected, String.valueOf gives
        // "null".
        controller.send("getSharingLink", this, "access", String.valueOf(access.getSelectedItem()));
    }

    @Override
    public void onResponse(JSONObject response) {
        if (controller.succeeded(response)) {
            // optString gives an empty link when data has no link field.
            link.setText(response.optJSONObject("data").optString("link"));
        }
    }
}
