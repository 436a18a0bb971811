// Stand-in for Google Play services' switch map of sign-in implementations under its shrunk name.
package d.d.a.a.b.a.d;

/** Maps an implementation (a.c() - 1) to its case: 1 fallback, 2 sign-in activity, 3 none. */
public final class h {

    public static final int[] a_4 = {1, 2, 3};

    private h() {
    }
}
