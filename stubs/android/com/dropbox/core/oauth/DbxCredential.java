// Stand-in for the Dropbox SDK's DbxCredential.
package com.dropbox.core.oauth;

/** A Dropbox credential. */
public class DbxCredential {

    private final String accessToken;

    public DbxCredential(String accessToken, Long expiresAt, String refreshToken, String appKey, String appSecret) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
