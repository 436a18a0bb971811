// Stand-in for Volley's JsonObjectRequest as the app names it (unshrunk name).
package d.a.b.x;

import com.android.volley.Response;

import org.json.JSONObject;

/** Same as g_2. */
public class JsonObjectRequest extends g_2 {

    public JsonObjectRequest(int method, String url, JSONObject request,
                             Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, request, listener, errorListener);
    }
}
