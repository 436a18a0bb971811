// Stand-in for AndroidX ContextCompat under its shrunk name.
package c.h.c;

import android.content.Context;
import android.os.Process;

/**
 * a(context, permission) is checkSelfPermission: PackageManager.PERMISSION_GRANTED or
 * PERMISSION_DENIED.
 */
public class a {
    public static int a(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
