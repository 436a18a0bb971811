// Stand-in for Volley's Request under its shrunk name.
package d.a.b;

import com.android.volley.RetryPolicy;

import java.util.Map;

/** A request whose retry policy is the public field x, and whose headers come from k(). */
public abstract class o<T> extends com.android.volley.Request<T> {

    public RetryPolicy x;

    public o(int method, String url, com.android.volley.Response.ErrorListener errorListener) {
        super(method, url, errorListener);
    }

    @Override
    public RetryPolicy getRetryPolicy() {
        return x != null ? x : super.getRetryPolicy();
    }

    /** Request headers. */
    public Map<String, String> k() {
        return java.util.Collections.emptyMap();
    }

    @Override
    public Map<String, String> getHeaders() {
        return k();
    }
}
