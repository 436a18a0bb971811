// Stand-in for AndroidX ActivityCompat.
package androidx.core.app;

import android.app.Activity;

/**
 * requestPermissions asks the user for permissions; the answer comes to the activity's
 * onRequestPermissionsResult.
 */
public class ActivityCompat {
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
