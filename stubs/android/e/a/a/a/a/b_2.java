// Stand-in for Apache HttpClient's CookieIdentityComparator under its shrunk name.
package e.a.a.a.a;

import java.util.Comparator;

/** Cookies are the same cookie when name, domain and path match. */
public class b_2 implements Comparator<e.a.a.a.b.a.a> {

    @Override
    public int compare(e.a.a.a.b.a.a c1, e.a.a.a.b.a.a c2) {
        int res = c1.name.compareTo(c2.name);
        if (res == 0) {
            res = domain(c1).compareToIgnoreCase(domain(c2));
        }
        if (res == 0) {
            res = (c1.q != null ? c1.q : "/").compareTo(c2.q != null ? c2.q : "/");
        }
        return res;
    }

    private static String domain(e.a.a.a.b.a.a cookie) {
        String d = cookie.p != null ? cookie.p : "";
        return d.indexOf('.') == -1 ? d + ".local" : d;
    }
}
