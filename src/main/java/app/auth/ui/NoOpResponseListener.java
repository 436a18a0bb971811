/*
 * Stateless Volley response callback shared through INSTANCE that discards each reply it receives.
 */
package app.auth.ui;

import com.android.volley.Response;

public final class NoOpResponseListener implements Response.Listener {
    public static final NoOpResponseListener INSTANCE = new NoOpResponseListener();

    // The response is ignored.
    @Override
    public final void onResponse(Object response) {
    }
}
