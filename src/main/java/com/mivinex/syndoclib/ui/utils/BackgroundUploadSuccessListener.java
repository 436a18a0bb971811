package com.mivinex.syndoclib.ui.utils;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer to the ftpUpload request. The receiver has no screen, so a move the server refused is
 * reported with the answer.
 */
public final class BackgroundUploadSuccessListener implements Response.Listener<JSONObject> {
    public final UploadBackgroundService receiver;

    public BackgroundUploadSuccessListener(UploadBackgroundService receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void onResponse(JSONObject response) {
        boolean success = false;
        try {
            success = Boolean.parseBoolean(response.getJSONObject("result").getString("success"));
        } catch (JSONException e) {
        }
        if (!success) {
            receiver.sendCrashReport("callForStoringFile", response.toString());
        }
    }
}
