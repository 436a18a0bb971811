package app.auth.ui;

import android.widget.TextView;

import d.a.b.q.b_2;

import org.json.JSONObject;

public final class NoOpResponseListener implements b_2 {
    public static final NoOpResponseListener INSTANCE = new NoOpResponseListener();

    // The response is ignored; only the sign-up error view is looked up.
    @Override
    public final void b(Object response) {
        JSONObject object = (JSONObject) response;
        TextView errorTextView = SignupFragment.signupStatusView;
    }
}
