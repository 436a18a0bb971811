// Stand-in for Volley's DefaultRetryPolicy as the app names it (unshrunk name).
package d.a.b;

/** Same as f_2; the DEFAULT_* constants come from Volley's DefaultRetryPolicy. */
public class DefaultRetryPolicy extends com.android.volley.DefaultRetryPolicy {

    public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        super(initialTimeoutMs, maxNumRetries, backoffMultiplier);
    }
}
