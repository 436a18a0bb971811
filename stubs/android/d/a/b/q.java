// Stand-in for Volley's Response (its listener interfaces) under its shrunk name.
package d.a.b;

/** Holds the listener interfaces; both are Volley listeners too. */
public final class q {

    private q() {
    }

    /** Error listener: a(u) gets the failure. */
    public interface a extends com.android.volley.Response.ErrorListener {

        void a(u error);

        @Override
        default void onErrorResponse(com.android.volley.VolleyError error) {
            a(u.wrap(error));
        }
    }

    /** Response listener: b gets the answer. */
    public interface b_2<T> extends com.android.volley.Response.Listener<T> {

        void b(T response);

        @Override
        default void onResponse(T response) {
            b(response);
        }
    }
}
