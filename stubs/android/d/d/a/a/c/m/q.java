// Stand-in for Google Play services' Preconditions under its shrunk name.
package d.d.a.a.c.m;

import android.text.TextUtils;

/** Argument checks. */
public final class q {

    private q() {
    }

    /** checkNotEmpty. */
    public static String e(String s) {
        if (TextUtils.isEmpty(s)) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
        return s;
    }

    /** checkArgument. */
    public static void b(boolean expression, Object errorMessage) {
        if (!expression) {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
    }
}
