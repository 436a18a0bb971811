// Stand-in for Google Play services' GoogleSignInOptions (shrunk member names).
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** What a Google sign-in asks for. */
public class GoogleSignInOptions {

    /** openid, games_lite, games. */
    public static final Scope x = new Scope("openid");
    public static final Scope y = new Scope("https://www.googleapis.com/auth/games_lite");
    public static final Scope z = new Scope("https://www.googleapis.com/auth/games");

    /** The default sign-in: user id and basic profile. */
    public static final GoogleSignInOptions A = new GoogleSignInOptions(3,
            new ArrayList<>(Arrays.asList(x, new Scope("profile"))), null, false, false, false,
            null, null, new HashMap<>(), null);

    public final ArrayList<Scope> n;
    public final Account o;
    public final boolean p;
    /** Whether a server auth code is asked for. */
    public final boolean q;
    public final String s;
    public final String t;
    public final ArrayList<d.d.a.a.b.a.d.c.a> u;
    public final String v;

    public GoogleSignInOptions(int version, ArrayList<Scope> scopes, Account account, boolean idTokenRequested,
                               boolean serverAuthCodeRequested, boolean forceCodeForRefreshToken,
                               String serverClientId, String hostedDomain,
                               Map<Integer, d.d.a.a.b.a.d.c.a> extensions, String logSessionId) {
        n = scopes;
        o = account;
        p = idTokenRequested;
        q = serverAuthCodeRequested;
        s = serverClientId;
        t = hostedDomain;
        u = new ArrayList<>(extensions.values());
        v = logSessionId;
    }

    /** The extensions keyed by their type. */
    public static Map<Integer, d.d.a.a.b.a.d.c.a> u(List<d.d.a.a.b.a.d.c.a> extensions) {
        Map<Integer, d.d.a.a.b.a.d.c.a> map = new HashMap<>();
        if (extensions != null) {
            for (d.d.a.a.b.a.d.c.a extension : extensions) {
                map.put(extension.b, extension);
            }
        }
        return map;
    }
}
