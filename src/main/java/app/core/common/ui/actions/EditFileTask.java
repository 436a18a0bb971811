/*
 * Asks the service through the controller to read the file, and on a successful answer puts the
 * returned text into the controller's content field. The controller's succeeded call reports any
 * failure.
 */
package app.core.common.ui.actions;

import com.android.volley.Response;

import org.json.JSONObject;

import app.core.common.ui.actions.dialogs.EditController;

/**
 * Loads the text of the file being edited into the edit dialog.
 */
public final class EditFileTask implements Response.Listener<JSONObject> {
    public final EditController controller;

    public EditFileTask(EditController controller) {
        this.controller = controller;
    }

    public void execute() {
        // This object is passed as the listener, so the readFile answer arrives in onResponse
        // below.
        controller.send("readFile", this);
    }

    @Override
    public void onResponse(JSONObject response) {
        if (controller.succeeded(response)) {
            controller.content.setText(response.optJSONObject("data").optString("content"));
        }
    }
}
