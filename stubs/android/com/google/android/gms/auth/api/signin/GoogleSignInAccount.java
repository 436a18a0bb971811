// Stand-in for Google Play services' GoogleSignInAccount (shrunk member names).
package com.google.android.gms.auth.api.signin;

/** A signed-in Google account; s is the server auth code. */
public class GoogleSignInAccount {

    public final String s;

    public GoogleSignInAccount(String serverAuthCode) {
        s = serverAuthCode;
    }
}
