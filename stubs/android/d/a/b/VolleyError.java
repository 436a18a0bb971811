// Stand-in for Volley's VolleyError as the app names it (unshrunk name).
package d.a.b;

import com.android.volley.NetworkResponse;

/** A failed request, as handed to the app's error listeners. */
public class VolleyError extends com.android.volley.VolleyError {

    public VolleyError(NetworkResponse response) {
        super(response);
    }
}
