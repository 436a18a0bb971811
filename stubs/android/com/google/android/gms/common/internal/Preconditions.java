// Stand-in for Google Play services' Preconditions.
package com.google.android.gms.common.internal;

import android.text.TextUtils;

/** Argument checks. */
public final class Preconditions {

    private Preconditions() {
    }

    public static String checkNotEmpty(String s) {
        if (TextUtils.isEmpty(s)) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
        return s;
    }

    public static void checkArgument(boolean expression, Object errorMessage) {
        if (!expression) {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
    }
}
