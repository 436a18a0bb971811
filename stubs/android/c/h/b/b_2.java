// Stand-in for AndroidX ActivityCompat under its shrunk name.
package c.h.b;

import android.app.Activity;

/**
 * d(activity, permissions, requestCode) asks the user for permissions; the answer comes to the
 * activity's onRequestPermissionsResult.
 */
public class b_2 {
    public static void d(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
