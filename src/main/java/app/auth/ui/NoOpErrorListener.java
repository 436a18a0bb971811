package app.auth.ui;

import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class NoOpErrorListener implements Response.ErrorListener {
    public static final NoOpErrorListener INSTANCE = new NoOpErrorListener();

    // The error is ignored; only the sign-up error view is looked up.
    @Override
    public final void onErrorResponse(VolleyError error) {
        TextView errorTextView = SignupFragment.signupStatusView;
    }
}
