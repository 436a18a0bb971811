// Stand-in for the Dropbox SDK's DbxCredential under its shrunk name.
package d.b.a.j;

/** A Dropbox credential; a_4 is the access token. */
public class a {

    public final String a_4;

    public a(String accessToken, Long expiresAt, String refreshToken, String appKey, String appSecret) {
        a_4 = accessToken;
    }
}
