package app.auth.ui;

import android.widget.TextView;

import com.android.volley.Response;

import org.json.JSONObject;

public final class NoOpResponseListener implements Response.Listener {
    public static final NoOpResponseListener INSTANCE = new NoOpResponseListener();

    // The response is ignored; only the sign-up error view is looked up.
    @Override
    public final void onResponse(Object response) {
        JSONObject object = (JSONObject) response;
        TextView errorTextView = SignupFragment.signupStatusView;
    }
}
