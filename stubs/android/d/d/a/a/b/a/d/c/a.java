// Stand-in for Google Play services' GoogleSignInOptionsExtensionParcelable under its shrunk name.
package d.d.a.a.b.a.d.c;

/** An extension of the sign-in options, known by its type b. */
public class a {

    public final int b;

    public a(int type) {
        b = type;
    }
}
