// Stand-in for Google Play services' SignInHubActivity: no real sign-in.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

/**
 * Answers a sign-in intent at once: a server auth code made of the server client id and a new
 * random value, or status 10 (developer error) when no code was asked for or no client id given.
 */
public class SignInHubActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        String clientId = request.getStringExtra("serverClientId");
        Intent result = new Intent();
        if (clientId != null && request.getBooleanExtra("serverAuthCodeRequested", false)) {
            result.putExtra("serverAuthCode", clientId + ":" + UUID.randomUUID());
            setResult(RESULT_OK, result);
        } else {
            result.putExtra("googleSignInStatus", 10);
            setResult(RESULT_CANCELED, result);
        }
        finish();
    }
}
