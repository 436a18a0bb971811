package app.upload;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer to the ftpUpload request. The receiver has no screen, so a move the server refused is
 * reported with the answer.
 */
public final class ScheduledUploadSuccessListener implements Response.Listener {
    public final ScheduledUploadReceiver receiver;

    public ScheduledUploadSuccessListener(ScheduledUploadReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void onResponse(Object response) {
        JSONObject object = (JSONObject) response;
        boolean success = false;
        try {
            success = Boolean.parseBoolean(((JSONObject) object.get("result")).getString("success"));
        } catch (JSONException e) {
        }
        if (!success) {
            receiver.reportCrash("ftpUpload\t" + object);
        }
    }
}
