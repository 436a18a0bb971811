package app.auth.ui;

import android.widget.TextView;

import d.a.b.q.a;
import d.a.b.u;

public final class NoOpErrorListener implements a {
    public static final NoOpErrorListener INSTANCE = new NoOpErrorListener();

    // The error is ignored; only the sign-up error view is looked up.
    @Override
    public final void a(u error) {
        TextView errorTextView = SignupFragment.signupStatusView;
    }
}
