// Stand-in for the Dropbox SDK's AuthActivity: no real sign-in.
package com.dropbox.core.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

/**
 * Finishes at once, leaving in result the outcome of a Dropbox OAuth2 sign-in for the app key
 * given to setAuthParams(...): a new token made of the app key and a random value.
 */
public class AuthActivity extends Activity {

    /** The result of the last sign-in, or null. */
    public static Intent result;

    private static String appKey;
    private static String desiredUid;

    /** Sets the parameters of the next sign-in and forgets the last result. */
    public static void setAuthParams(String key, String uid, String[] alreadyAuthedUids, String sessionId, String webHost,
                                     String apiType, String tokenAccessType, Object requestConfig, Object host, String scope) {
        appKey = key;
        desiredUid = uid;
        result = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (appKey != null) {
            Intent outcome = new Intent();
            outcome.putExtra("ACCESS_TOKEN", "oauth2:");
            outcome.putExtra("ACCESS_SECRET", appKey + ":" + UUID.randomUUID());
            outcome.putExtra("UID", desiredUid != null ? desiredUid : UUID.randomUUID().toString());
            outcome.putExtra("CONSUMER_KEY", appKey);
            result = outcome;
        }
        finish();
    }
}
