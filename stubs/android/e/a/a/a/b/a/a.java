// Stand-in for Apache HttpClient's BasicClientCookie under its shrunk name.
package e.a.a.a.b.a;

import java.util.Date;

/** A cookie: name, value, domain p and path q; it never expires. */
public class a {

    public final String name;
    public final String value;
    public String p;
    public String q;

    public a(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /** Whether the cookie has expired at date: never. */
    public boolean d(Date date) {
        return false;
    }
}
