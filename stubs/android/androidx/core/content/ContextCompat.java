// Stand-in for AndroidX ContextCompat.
package androidx.core.content;

import android.content.Context;
import android.os.Process;

/** checkSelfPermission: PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED. */
public class ContextCompat {
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
