package app.shared.lib.ui.upload;

import com.mivinex.syndoclib.ui.utils.AutoSyncService;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer to the ftpUpload request. The service has no screen, so a move the server refused is
 * reported with the answer.
 */
public final class FtpUploadListener implements Response.Listener {
    public final AutoSyncService service;

    public FtpUploadListener(AutoSyncService service) {
        this.service = service;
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
            service.reportCrash("ftpUpload\t" + object);
        }
    }
}
