package app.dashboard.listeners;

/**
 * One shared stateless instance for requests whose failures need no handling.
 */
final public class NoopErrorListener implements d.a.b.q.a {

    public static final NoopErrorListener INSTANCE = new NoopErrorListener();

    // The error is ignored
    @Override
    public final void a(d.a.b.u error) {
    }
}
