// Stand-in for Google Play services' GoogleSignInClient under its shrunk name.
package d.d.a.a.b.a.d;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

/** Google sign-in client: a_4 the application context, c the options. */
public class a {

    public final Context a_4;
    public final GoogleSignInOptions c;

    public a(Activity activity, GoogleSignInOptions options) {
        a_4 = activity.getApplicationContext();
        c = options;
    }

    /** The application context. */
    public Context b() {
        return a_4;
    }

    /** The sign-in implementation: 2 when the sign-in activity is installed, else 3 (none). */
    public int c() {
        Intent intent = new Intent(a_4, SignInHubActivity.class);
        return a_4.getPackageManager().resolveActivity(intent, 0) != null ? 2 : 3;
    }
}
