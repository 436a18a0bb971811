/*
 * Logs whether cookies were removed; having no state, one shared INSTANCE serves every caller.
 */
package app.dashboard.listeners;

import android.util.Log;
import android.webkit.ValueCallback;

public final class LogoutCallback implements ValueCallback {
    public static final LogoutCallback INSTANCE = new LogoutCallback();

    public final void onReceiveValue(Object obj) {
        Log.d("Logout", "Cookies removed: " + ((Boolean) obj));
    }
}
