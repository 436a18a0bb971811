/*
 * Receives the result of a cookie removal and only logs it; the shared instance can be passed
 * wherever a callback is needed.
 */
package app.filemanager.actions;

import android.util.Log;
import android.webkit.ValueCallback;

public final class CookieRemovalCallback implements ValueCallback<Boolean> {
    public static final CookieRemovalCallback instance = new CookieRemovalCallback();

    @Override
    public final void onReceiveValue(Boolean value) {
        Log.d("Logout", "Cookies removed: " + value);
    }
}
