package app.auth.ui;

import d.a.b.q.b_2;

public final class NoOpResponseListener implements b_2 {
    public static final NoOpResponseListener INSTANCE = new NoOpResponseListener();

    // The response is ignored.
    @Override
    public final void b(Object response) {
    }
}
