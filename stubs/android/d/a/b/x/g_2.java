// Stand-in for Volley's JsonObjectRequest under its shrunk name.
package d.a.b.x;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/** Sends a JSON object as the body and delivers the JSON object answered. */
public class g_2 extends d.a.b.Request<JSONObject> {

    private final Response.Listener<JSONObject> listener;
    private final String body;

    public g_2(int method, String url, JSONObject request, Response.Listener<JSONObject> listener,
               Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        this.body = request == null ? null : request.toString();
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        return body == null ? null : body.getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }
}
