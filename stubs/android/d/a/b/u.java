// Stand-in for Volley's VolleyError under its shrunk name.
package d.a.b;

/** A failed request; wraps the error that Volley raised (kept as the cause). */
public class u extends VolleyError {

    public u(com.android.volley.VolleyError cause) {
        super(cause.networkResponse);
        initCause(cause);
    }

    /** The error as the app's listeners take it: an authentication failure (401/403) becomes m. */
    public static u wrap(com.android.volley.VolleyError error) {
        if (error instanceof u) {
            return (u) error;
        }
        return error instanceof com.android.volley.AuthFailureError ? new m(error) : new u(error);
    }
}
