/*
 * Error listener that ignores the error; the shared instance is used for crash reports, whose
 * failures are dropped.
 */
package app.filemanager.actions;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class NoOpErrorListener implements Response.ErrorListener {
    public static final NoOpErrorListener instance = new NoOpErrorListener();

    @Override
    public final void onErrorResponse(VolleyError error) {
    }
}
