/*
 * A Volley JSON object request that sends only the header X-Requested-With set to android-sdk. Its
 * response listener is typed to JSONObject, so callers get the parsed body without a cast.
 */
package app.dashboard.listeners;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HeaderSdkRequest extends JsonObjectRequest {

    public HeaderSdkRequest(DashboardActivity activity, int method, String url, JSONObject request,
                            com.android.volley.Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {
        super(method, url, request, responseListener, errorListener);
    }

    // Request headers
    @Override
    public Map<String, String> getHeaders() {
        // A fresh single-entry map replaces the default headers on every call; no other headers
        // from the superclass are kept.
        Map<String, String> headerParams = new HashMap<>();
        headerParams.put("X-Requested-With", "android-sdk");
        return headerParams;
    }
}
