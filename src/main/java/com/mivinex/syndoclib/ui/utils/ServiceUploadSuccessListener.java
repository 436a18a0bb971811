package com.mivinex.syndoclib.ui.utils;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer to the ftpUpload request. The service has no screen, so a move the server refused is
 * reported with the answer.
 */
public final class ServiceUploadSuccessListener implements Response.Listener<JSONObject> {
    public final UploadService service;

    public ServiceUploadSuccessListener(UploadService service) {
        this.service = service;
    }

    @Override
    public final void onResponse(JSONObject response) {
        boolean success = false;
        try {
            success = Boolean.parseBoolean(response.getJSONObject("result").getString("success"));
        } catch (JSONException e) {
        }
        if (!success) {
            service.sendCrashReport("callForStoringFile", response.toString());
        }
    }
}
