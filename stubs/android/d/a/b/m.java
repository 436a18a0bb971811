// Stand-in for Volley's AuthFailureError under its shrunk name.
package d.a.b;

/** The server refused the session (HTTP 401/403): the user has to log in again. */
public class m extends u {

    public m(com.android.volley.VolleyError cause) {
        super(cause);
    }
}
