// Stand-in for Google Play services' GoogleSignIn.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/** The Google sign-in result. */
public final class GoogleSignIn {

    private GoogleSignIn() {
    }

    /** The signed-in account carried by the sign-in activity's result; fails with its status. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String code = data == null ? null : data.getStringExtra("serverAuthCode");
        if (code == null) {
            int status = data == null ? 8 : data.getIntExtra("googleSignInStatus", 8);
            return new Task<>(null, new ApiException(status));
        }
        return new Task<>(new GoogleSignInAccount(code), null);
    }
}
