package app.core.common.ui.actions.dialogs;

import android.content.DialogInterface;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Answer to a file operation: on success closes its dialog, ends the selection and shows the
 * folder's new listing. On failure the dialog stays open.
 */
public final class ActionResponseListener implements Response.Listener<JSONObject> {
    public final ProgressController controller;
    public final DialogInterface dialog;

    public ActionResponseListener(ProgressController controller, DialogInterface dialog) {
        this.controller = controller;
        this.dialog = dialog;
    }

    @Override
    public void onResponse(JSONObject response) {
        if (controller.succeeded(response)) {
            dialog.dismiss();
            controller.activity.clearSelection();
            controller.reload();
        }
    }
}
