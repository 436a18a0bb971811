// Stand-in for Volley's Response (its error listener) as the app names it (unshrunk name).
package d.a.b;

/** Holds the error listener interface. */
public final class Response {

    private Response() {
    }

    /** Error listener taking d.a.b.VolleyError; Volley's own call is handed on to it. */
    public interface ErrorListener extends com.android.volley.Response.ErrorListener {

        void onErrorResponse(VolleyError error);

        @Override
        default void onErrorResponse(com.android.volley.VolleyError error) {
            onErrorResponse((VolleyError) u.wrap(error));
        }
    }
}
