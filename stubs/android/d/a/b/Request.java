// Stand-in for Volley's Request as the app names it (unshrunk name).
package d.a.b;

/** Same as o; Request.Method comes from Volley's Request. */
public abstract class Request<T> extends o<T> {

    public Request(int method, String url, com.android.volley.Response.ErrorListener errorListener) {
        super(method, url, errorListener);
    }
}
