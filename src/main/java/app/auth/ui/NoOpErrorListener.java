package app.auth.ui;

import d.a.b.q.a;
import d.a.b.u;

public final class NoOpErrorListener implements a {
    public static final NoOpErrorListener INSTANCE = new NoOpErrorListener();

    // The error is ignored.
    @Override
    public final void a(u error) {
    }
}
