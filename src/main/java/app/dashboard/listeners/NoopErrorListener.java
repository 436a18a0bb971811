/*
 * A Volley error listener that drops every error, for requests whose failure needs no handling.
 */
package app.dashboard.listeners;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final public class NoopErrorListener implements Response.ErrorListener {

    /**
     * One shared instance; the listener holds no state.
     */
    public static final NoopErrorListener INSTANCE = new NoopErrorListener();

    // The error is ignored
    @Override
    public final void onErrorResponse(VolleyError error) {
    }
}
