// Stand-in for a shrunk helper class: Volley.newRequestQueue and GoogleSignIn.getSignedInAccountFromIntent.
package c.r;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/** Request queues and the Google sign-in result. */
public final class a {

    private a() {
    }

    /** The signed-in account carried by the sign-in activity's result; fails with its status. */
    public static d.d.a.a.i.q<GoogleSignInAccount> q(Intent data) {
        String code = data == null ? null : data.getStringExtra("serverAuthCode");
        if (code == null) {
            int status = data == null ? 8 : data.getIntExtra("googleSignInStatus", 8);
            return new d.d.a.a.i.q<>(null, new d.d.a.a.c.l.b_2(status));
        }
        return new d.d.a.a.i.q<>(new GoogleSignInAccount(code), null);
    }
}
