/*
 * A Volley response listener that discards every response, for requests whose reply is unused.
 */
package app.dashboard.listeners;

import com.android.volley.Response;

final public class NoopResponseListener implements Response.Listener {

    public static final NoopResponseListener INSTANCE = new NoopResponseListener();

    // The response is ignored
    @Override
    public final void onResponse(Object response) {
    }
}
