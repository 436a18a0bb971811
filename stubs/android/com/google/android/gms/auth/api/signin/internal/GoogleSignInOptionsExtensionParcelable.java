// Stand-in for Google Play services' GoogleSignInOptionsExtensionParcelable.
package com.google.android.gms.auth.api.signin.internal;

/** An extension of the sign-in options, known by its type. */
public class GoogleSignInOptionsExtensionParcelable {

    public final int type;

    public GoogleSignInOptionsExtensionParcelable(int type) {
        this.type = type;
    }
}
