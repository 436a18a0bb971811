// Stand-in for Volley's RequestQueue as the app names it (unshrunk name).
package d.a.b;

import android.content.Context;

import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * A started Volley queue, built as Volley.newRequestQueue builds one: a disk cache in the cache
 * folder and HttpURLConnection (so the default CookieHandler carries the session cookie).
 */
public class RequestQueue extends com.android.volley.RequestQueue {

    public RequestQueue(Context context) {
        super(new DiskBasedCache(new File(context.getApplicationContext().getCacheDir(), "volley")),
                new BasicNetwork(new HurlStack()));
        start();
    }

    /** Adds the request. */
    public <T> com.android.volley.Request<T> a(com.android.volley.Request<T> request) {
        return add(request);
    }

    /** Cancels every request tagged with tag. */
    public void b(Object tag) {
        cancelAll(tag);
    }
}
