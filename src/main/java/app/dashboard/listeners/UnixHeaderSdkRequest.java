/*
 * A Volley JSON object request for the "unix" account calls that always sends the header
 * X-Requested-With set to android-sdk. It takes untyped listeners such as
 * UnixAccountResponseListener.
 */
package app.dashboard.listeners;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UnixHeaderSdkRequest extends JsonObjectRequest {

    public UnixHeaderSdkRequest(DashboardActivity activity, int method, String url, JSONObject request,
                                  Response.Listener responseListener,
                                  Response.ErrorListener errorListener) {
        super(method, url, request, responseListener, errorListener);
    }

    // Request headers
    @Override
    public Map<String, String> getHeaders() {
        // A new one-entry map is returned each time, so this header replaces whatever the
        // superclass would send.
        Map<String, String> headerParams = new HashMap<>();
        headerParams.put("X-Requested-With", "android-sdk");
        return headerParams;
    }
}
