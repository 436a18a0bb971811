// Stand-in for Google Play services' internal sign-in intent helper.
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

/** Makes the sign-in intent for the sign-in activity. */
public final class SignInIntents {

    private SignInIntents() {
    }

    /** The sign-in intent for options. */
    public static Intent signInIntent(Context context, GoogleSignInOptions options) {
        Intent intent = new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
        intent.setClass(context, SignInHubActivity.class);
        intent.putExtra("serverClientId", options.serverClientId);
        intent.putExtra("serverAuthCodeRequested", options.serverAuthCodeRequested);
        return intent;
    }

    /** Sign-in log. */
    public static final class Logger {

        private Logger() {
        }

        public static void debug(String message) {
            Log.d("GoogleSignInCommon", message);
        }
    }
}
