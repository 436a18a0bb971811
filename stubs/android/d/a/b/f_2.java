// Stand-in for Volley's DefaultRetryPolicy under its shrunk name.
package d.a.b;

/** Timeout, retry count and backoff multiplier of a request. */
public class f_2 extends com.android.volley.DefaultRetryPolicy {

    public f_2(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        super(initialTimeoutMs, maxNumRetries, backoffMultiplier);
    }
}
