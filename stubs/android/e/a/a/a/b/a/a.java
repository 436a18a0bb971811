// Stand-in for Apache HttpClient's BasicClientCookie under its shrunk name.
package e.a.a.a.b.a;

import java.util.Date;

/** A cookie: name, value, domain p, path q and an optional expiry date. */
public class a {

    public final String name;
    public final String value;
    public String p;
    public String q;
    public Date expiry;

    public a(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /** Whether the cookie has expired at date. */
    public boolean d(Date date) {
        return expiry != null && expiry.getTime() <= date.getTime();
    }
}
