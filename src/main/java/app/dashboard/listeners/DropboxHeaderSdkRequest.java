/*
 * A Volley JSON object request that sends one fixed header, X-Requested-With set to android-sdk.
 * It takes an untyped response listener, so it can wrap the raw Response.Listener classes in this
 * package.
 */
package app.dashboard.listeners;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DropboxHeaderSdkRequest extends JsonObjectRequest {

    public DropboxHeaderSdkRequest(DashboardActivity activity, int method, String url, JSONObject request,
                               Response.Listener responseListener, Response.ErrorListener errorListener) {
        super(method, url, request, responseListener, errorListener);
    }

    // Request headers
    @Override
    public Map<String, String> getHeaders() {
        // A new map is built on each call and only this header is returned, so anything in the
        // superclass headers is not merged in.
        Map<String, String> headerParams = new HashMap<>();
        headerParams.put("X-Requested-With", "android-sdk");
        return headerParams;
    }
}
