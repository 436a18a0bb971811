// Stand-in for Google Play services' GoogleSignInClient.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

/** Google sign-in client: the application context and the options. */
public class GoogleSignInClient {

    /** Maps an implementation (implementation() - 1) to its case: 1 fallback, 2 sign-in activity, 3 none. */
    public static final int[] IMPLEMENTATION_CASES = {1, 2, 3};

    public final Context applicationContext;
    public final GoogleSignInOptions options;

    public GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        applicationContext = activity.getApplicationContext();
        this.options = options;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    /** The sign-in implementation: 2 when the sign-in activity is installed, else 3 (none). */
    public int implementation() {
        Intent intent = new Intent(applicationContext, SignInHubActivity.class);
        return applicationContext.getPackageManager().resolveActivity(intent, 0) != null ? 2 : 3;
    }
}
