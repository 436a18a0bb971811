// Stand-in for Volley's RequestQueue under its shrunk name.
package d.a.b;

import android.content.Context;

/** The request queue that c.r.a.y(Context) hands out. */
public class p extends RequestQueue {

    public p(Context context) {
        super(context);
    }
}
