// Stand-in for Google Play services' internal sign-in intent helper under its shrunk name.
package d.d.a.a.b.a.d.c;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

/** Makes the sign-in intent for the sign-in activity. */
public final class h {

    private h() {
    }

    /** The sign-in intent for options. */
    public static Intent a(Context context, GoogleSignInOptions options) {
        Intent intent = new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
        intent.setClass(context, SignInHubActivity.class);
        intent.putExtra("serverClientId", options.s);
        intent.putExtra("serverAuthCodeRequested", options.q);
        return intent;
    }

    /** Sign-in log. */
    public static final class a {

        private a() {
        }

        public static void a(String message) {
            Log.d("GoogleSignInCommon", message);
        }
    }
}
