// Stand-in for Google Play services' ApiException under its shrunk name.
package d.d.a.a.c.l;

/** A failed Google API call, with its status code. */
public class b_2 extends Exception {

    public b_2(int statusCode) {
        super(statusCode + ": Google sign-in failed");
    }
}
